package com.fendavan.es.android.application.signature;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Un trazo de la firma: sus puntos en el orden en que se dibujaron
 */
public class LinePoint
{
	private ArrayList<Point> points = new ArrayList<Point>();

	public LinePoint()
	{
	}

	public void add(Point point)
	{
		this.points.add(point);
	}

	public boolean isEmpty()
	{
		return this.points.isEmpty();
	}

	public Iterator<Point> getLine()
	{
		return this.points.iterator();
	}
}
