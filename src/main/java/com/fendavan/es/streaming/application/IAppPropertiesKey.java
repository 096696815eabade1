/*
 * Declares string keys for application properties, adding video URL, config download, account
 * check, free-watch minutes, ticket validity hours, check interval hours and welcome page keys to
 * those inherited from IPropertiesKey.
 */
package com.fendavan.es.streaming.application;

import com.fendavan.es.android.application.IPropertiesKey;

public interface IAppPropertiesKey extends IPropertiesKey {
	final String VIDEO_URL = "video.url";
	final String WITH_CONFIG_DOWNLOADABLE = "config.download";
	final String WITH_ACCOUNT_AND_CHECK = "account_check";
	final String DEFAULT_FREE_WATCH_MN = "default.free.mn";
	final String DEFAULT_TICKET_VALIDITY_H = "default.ticket.validity.h";
	final String DEFAULT_CHECK_INTERVAL_H = "default.check.interval.h";
	final String WELCOME_PAGE_VISIBILITY= "welcome.page.time";


}
