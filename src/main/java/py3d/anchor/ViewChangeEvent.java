/*
 * An event object that carries a view state: a grid column and row, a page index, zoom, rotation,
 * a visibility flag, an x/y offset and a color. The constructor sets the numbers to zero, visible
 * starts false and color stays null until setColor is called. Several accessors share one field:
 * getColumn, getColumnIndex, getColumnValue and getColumnSize all return column, and setColumn and
 * setColumnValue both write it.
 */
package py3d.anchor;

import java.awt.Color;
import java.util.EventObject;

public class ViewChangeEvent extends EventObject
{
	//Provide public static Mode values
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	
	protected int column;
	protected int row;
	protected int pageIndex;
	protected int zoom;
	protected int rotation;

	/**
	 * Written by setShown and read by isVisible.
	 */
	protected boolean visible = false;
	
	private int offsetX = 0;
	private int offsetY = 0;
	
	private Color color;
	
	public ViewChangeEvent(Object source)
	{
		super(source);
		column = 0;
		row = 0;
		pageIndex = 0;
		rotation = 0;
		zoom = 0;
	}
	
	public int getColumn() 
	{
		return column;
	}
	
	public int getRow()
	{
		return row;
	}
	
	public int getPageIndex()
	{
		return pageIndex;
	}
	
	public int getColumnIndex()
	{
		return column;
	}
	
	public int getZoom()
	{
		return zoom;
	}
	
	public int getColumnValue()
	{
		return column;
	}

	public int getRowIndex()
	{
		return row;
	}
	
	public int getRotation()
	{
		return rotation;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public int getOffsetX()
	{
		return offsetX;
	}
	
	public int getColumnSize()
	{
		return column;
	}
	
	public int getOffsetY()
	{
		return offsetY;
	}
	
	/**
	 * Changes the cell and page together and leaves zoom, rotation and the offsets as they were.
	 */
	public void setPosition(int column, int row, int pageIndex)
	{
		this.column = column;
		this.row = row;
		this.pageIndex = pageIndex;
	}
	
	public void setZoom(int zoom)
	{
		this.zoom = zoom;
	}
	
	public void setColumn(int column)
	{
		this.column = column;
	}

	public void setColumnValue(int column) 
	{
		this.column = column;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}
	
	/**
	 * Like setPosition, but pageIndex is left unchanged.
	 */
	public void setCellPosition(int column, int row)
	{
		this.column = column;
		this.row = row;
	}
	
	public void setRotation(int rotation)
	{
		this.rotation = rotation;
	}
	
	public void setShown(boolean value)
	{
		visible = value;
	}
	
	/**
	 * Both offsets are replaced at once. They start at zero.
	 */
	public void setOffset(int offsetX, int offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	public Color getColor()
	{
		return color;
	}

}
