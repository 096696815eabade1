/*
 * Holds signature lines as lists of points and converts them to and from a bracketed text form for
 * database storage. getContentForDBStorage writes each line as "[" followed by "{x,y}" for each
 * point and a closing "]". The String constructor parses that same form back and drops lines with
 * no points. For example, one line with points (1.0,2.0) and (3.0,4.0) becomes
 * "[{1.0,2.0}{3.0,4.0}]".
 */
package com.fendavan.es.android.application.signature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Almacena una lista de l&iacute;neas. Permite su serializaci&oacute;n para
 * almacenarlas en BBDD.
 * 
 */
public class LinePointContainer
{
	public static final String START_LINE = "[";
	public static final String END_LINE = "]";
	public static final String START_POINT = "{";
	public static final String END_POINT = "}";
	public static final String STRING_COMA = ",";

	private ArrayList<LinePoint> lines = new ArrayList<LinePoint>();

	/**
	 * Creador vac%iacts;o
	 */
	public LinePointContainer()
	{
	}

	/**
	 * Constructor con contenido de BBDD
	 * 
	 * @param content
	 *          Contenido teti&iacts;plado
	 */
	public LinePointContainer(String content)
	{
		this();
		if (content != null)
		{
			buildContent(content);
		}
	}

	private void buildContent(String content)
	{
		// Splitting on "]" gives tokens such as "[{1.0,2.0}{3.0,4.0}" that still start with "[",
		// which substring(1) removes before readLine.
		StringTokenizer strkLines = new StringTokenizer(content, END_LINE, false);
		
		while (strkLines.hasMoreElements())
		{
			LinePoint line = new LinePoint();
			readLine(((String) strkLines.nextElement()).substring(1), line);
			// An empty line added through addLine is written as "[]". On reading, its token "["
			// becomes an empty string, so it yields no points and is dropped here.
			if (!line.isEmpty())
			{
				this.lines.add(line);
			}
		}

	}

	private void readLine(String lineContent, LinePoint line)
	{
		StringTokenizer strkLines = new StringTokenizer(lineContent, END_POINT, false);
		while (strkLines.hasMoreElements())
		{
			// Splitting on "}" leaves tokens like "{1.0,2.0", and substring(1) leaves "1.0,2.0" to
			// split at its first comma into x and y. Text with no comma or with non-numeric parts
			// makes substring or parseFloat throw, so the String constructor throws as well.
			String pointText = ((String) strkLines.nextElement()).substring(1);
			float x = Float.parseFloat(pointText.substring(0, pointText.indexOf(STRING_COMA)));
			float y = Float.parseFloat(pointText.substring(pointText.indexOf(STRING_COMA) + 1));
			line.add(new Point(x, y));
		}

	}

	/**
	 * A&ntilde;ade una l&iacute;nea al contenedor
	 * 
	 * @param line
	 */
	public void addLine(LinePoint line)
	{
		this.lines.add(line);
	}

	/**
	 * Devuelve el contenido para guardar en la BBDD
	 * 
	 * @return
	 */
	public String getContentForDBStorage()
	{
		StringBuilder strb = new StringBuilder();
		Iterator<LinePoint> lineIterator = lines.iterator();
		while (lineIterator.hasNext())
		{
			LinePoint line = lineIterator.next();
			strb.append(START_LINE);
			Iterator<Point> pointIterator = line.getLine();
			while (pointIterator.hasNext())
			{
				Point point = pointIterator.next();
				strb.append(START_POINT).append(point.getX()).append(STRING_COMA).append(point.getY()).append(END_POINT);
			}
			strb.append(END_LINE);
		}

		return strb.toString();
	}

}
