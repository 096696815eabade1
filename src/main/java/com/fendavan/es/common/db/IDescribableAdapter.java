/*
 * An IAdapter that also reports the model class it describes.
 */
package com.fendavan.es.common.db;

import com.fendavan.es.common.db.model.IAdapter;

public interface IDescribableAdapter extends IAdapter {

	Class<?> getModelClass();
}
