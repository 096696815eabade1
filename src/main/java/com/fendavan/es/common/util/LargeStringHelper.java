package com.fendavan.es.common.util;

public class LargeStringHelper {

	public static void showInStdout(String in, int bufferSize){
		int counter = 1;
		// Prints full chunks until the remaining text is shorter than the buffer
		try {
			while (true){
				CharSequence chunk = in.subSequence(0, bufferSize);
				System.out.println("SubString ("+(counter++)+"): "+chunk);
				in = in.substring(bufferSize);
			}
		} catch (Exception e) {
			
		}
		System.out.println("SubString ("+(counter++)+"): "+in);
	}
}
