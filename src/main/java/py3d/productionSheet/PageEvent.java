/*
 * An event payload for page notifications: a name plus one kind of value, chosen by the
 * constructor used. The value can be an index, an index with an enabled flag, an index with a
 * range Property, a float value, a boolean flag, text or arbitrary data. Any field a constructor
 * does not set keeps its default of null, 0 or false. Only flag can change after construction,
 * through setFlag. The fields are package-private, so code in this package can also access them
 * directly.
 */
package py3d.productionSheet;

import java.util.EventObject;

import app.curve.Property;

public class PageEvent extends EventObject
{
	String name = null;
	boolean flag = false;
	int index = 0;
	float value = 0;
	String text = null;
	Object data = null;
	boolean enabled = false;
	Property range = null;
	
	public PageEvent(Object source)
	{
		super(source);
	}
	
	public PageEvent(Object source, String name, int index)
	{
		this(source);
		this.name = name;
		this.index = index;
	}
	
	public PageEvent(Object source, String name, int index, boolean enabled)
	{
		this(source);
		this.name = name;
		this.index = index;
		this.enabled = enabled;
	}
	
	public PageEvent(Object source, String name, int index, Property range)
	{
		this(source);
		this.name = name;
		this.index = index;
		this.range = range;
	}
	
	/**
	 * A call with an int third argument binds to the (name, index) constructor, not this one.
	 * Reaching value needs a float argument such as 5f.
	 */
	public PageEvent(Object source, String name, float value)
	{
		this(source);
		this.name = name;
		this.value = value;
	}
	
	public PageEvent(Object source, String name, boolean flag)
	{
		this(source);
		this.name = name;
		this.flag = flag;
	}
	
	public PageEvent(Object source, String name, String text)
	{
		this(source);
		this.name = name;
		this.text = text;
	}
	
	/**
	 * A String argument binds to the text constructor instead, so getText returns it and getData
	 * stays null.
	 */
	public PageEvent(Object source, String name, Object data)
	{
		this(source);
		this.name = name;
		this.data = data;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public float getValue()
	{
		return value;
	}
	
	public String getText()
	{
		return text;
	}
	
	public Object getData()
	{
		return data;
	}
	
	public void setFlag(boolean value)
	{
		flag = value;
	}
	
	public boolean isFlag()
	{
		return flag;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public Property getRange()
	{
		return range;
	}
	
}
