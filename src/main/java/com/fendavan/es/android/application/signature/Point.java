package com.fendavan.es.android.application.signature;

/**
 * Punto individual de la firma
 * 
 */
public class Point
{
	/**
	 * Coordinates are set only in the constructor; there are no setters.
	 */
	private float x;
	private float y;
	
	/**
	 * Constructor con las coordenadas del punto
	 * @param newX
	 * @param newY
	 */
	public Point(float newX, float newY)
	{
		this.x = newX;
		this.y = newY;
	}

	/**
	 * @return x
	 */
	public float getX()
	{
		return x;
	}

	/**
	 * @return y
	 */
	public float getY()
	{
		return y;
	}

}
