/*
 * Turns a model-space offset into a readable position string relative to the nearest tick or grid
 * mark in the shared ElementList. formatCharOffset measures along vertical marks using the model's
 * cellScaleY, and formatCoordinate measures along horizontal marks using cellScaleX. Both scale
 * the gap to the mark, snap it down to the current precision step, pick a relationship phrase from
 * which side of the mark the offset lies, then append side, label and unit text. The precision and
 * label fields set through the setters are shared state read by both formatters, so changes take
 * effect on the next call.
 */
package app.format;

import app.axis.AxisTick;
import app.axis.ElementList;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CoordFormatter {
	
	/**
	 * Precision codes compared by both formatters; any code not matching the first four, TENTHS
	 * included, falls into the tenths snapping branch.
	 */
	public static int WHOLE_UNITS		= 0;
	public static int HALVES			= 1;
	public static int QUARTERS			= 2;
	public static int EIGHTHS			= 3;
	public static int TENTHS			= 4;
	
	/**
	 * Kind codes accepted by labelFor, each selecting one stored label or unit string.
	 */
	public static int LABEL_NEGATIVE_KIND	= 0;
	public static int LABEL_POSITIVE_KIND	= 1;
	public static int LABEL_UNDER_KIND		= 2;
	public static int LABEL_OVER_KIND		= 3;
	public static int UNIT_SHORT_KIND		= 4;
	public static int UNIT_LONG_KIND		= 5;
	public static int LABEL_ZERO_KIND		= 6;
	
	
	/**
	 * Quarter-unit snapping applies until setPrecision or setPrecisionByName changes it.
	 */
	private int precision = QUARTERS;

	/**
	 * Initial side labels come from the resource bundle; setLabels replaces these four.
	 */
	private String negativeLabel= StringResources.getString("realView.CoordFormatter.0");
	private String positiveLabel	= StringResources.getString("realView.CoordFormatter.1");
	
	private String underLabel	= StringResources.getString("realView.CoordFormatter.2");
	private String overLabel	= StringResources.getString("realView.CoordFormatter.3");
	
	/**
	 * These unit strings and zeroLabel are read only in long form, and setLongLabels replaces
	 * them.
	 */
	private String unitShort	= StringResources.getString("realView.CoordFormatter.23");
	private String unitAbbrev	= StringResources.getString("realView.CoordFormatter.26");
	private String unitAbbrevAlt = StringResources.getString("realView.CoordFormatter.26");
	
	private String zeroLabel = StringResources.getString("realView.CoordFormatter.54");
	
	/**
	 * When false, output ends with fixed resource suffixes; when true, it ends with a space plus
	 * the configured unit strings.
	 */
	private boolean longForm = false;
	
	/**
	 * Supplies both the marks searched and the model whose cell scales convert offsets to units.
	 */
	private ElementList elements;
	
	private NumberFormat valueFormat;
	
	public CoordFormatter(ElementList elements) {
		super();
		// The pattern keeps at least one integer digit and exactly one decimal, so 0.5 prints as
		// "0.5" and 12 as "12.0".
		this.valueFormat = new DecimalFormat("#0.0");
		this.elements = elements;
	}
	
	// Closest tick or grid mark of the given orientation to the offset, or null if there is none.
	private AxisTick findNearestMark(int which, float offset) {
		// Linear scan where only TICK or GRID elements of the requested orientation compete;
		// because the test is strict less-than, the earlier of two equally near marks wins, and an
		// empty list or no match returns null.
		AxisTick mark = null;
		AxisTick tick;
		float minDistance = Float.MAX_VALUE;
		
		int n = elements.size();
		
		for (int i=0; i<n; i++) {
			tick = elements.getElement(i);
			if (tick.getType()==AxisTick.TICK | tick.getType()==AxisTick.GRID) {
				if (tick.getOrientation()==which) {
					float distance = Math.abs(offset-tick.getValue());
					if (distance < minDistance) {
						minDistance = distance;
						mark = tick;
					}
				}
			}
		}
		
		return mark;
	}
	
	public String formatCharOffset(float offset) {
		String retval = "";
		float value = 0;
		String label = "";
		AxisTick mark = null;
		
		// With no mark, value stays 0 and label stays empty, so the distance is measured from the
		// origin.
		mark = findNearestMark(AxisTick.VERTICAL, offset);
		if (mark != null) {
			value = mark.getValue();
			label = mark.getLabel();
		}
		
		// absolute distance in model units, then snapped down to the precision step
		float distance = Math.round(Math.abs((offset-value) * elements.getModel().cellScaleY) * 1000f)/1000f;
        // Example: offset 3.7, mark value 2 and cellScaleY 1.5 give 2.55 after rounding to
        // thousandths; under QUARTERS, 2.55/0.25 = 10.2 truncates to 10, so distance becomes 2.5.
        if (this.precision == WHOLE_UNITS) {
            distance = new Float(distance).intValue();
        }
        else if (this.precision == HALVES) {
            distance = new Float(distance / 0.5f).intValue() * 0.5f;
        }
        else if (this.precision == QUARTERS) {
            distance = new Float(distance / 0.25f).intValue() * 0.25f;
        }
        else if (this.precision == EIGHTHS) {
            distance = new Float(distance / 0.125f).intValue() * 0.125f;
        }
        else {
            // Any precision not matched above snaps to tenths.
            distance = new Float(distance / 0.1f).intValue() * 0.1f;
        }
        
        // This default phrase survives when no branch below changes it, for example when the
        // offset equals the mark's value.
        String relationship = StringResources.getString("realView.CoordFormatter.7");
        
        // A gap smaller than one precision step counts as being on the mark, so only the side of
        // zero and the mark label are reported, with no distance.
        if (distance == 0) {
        	if (offset<0) {
        		if (!longForm)
        			return negativeLabel + ": " + StringResources.getString("realView.CoordFormatter.8") + label + StringResources.getString("realView.CoordFormatter.10");
        		else
        			return negativeLabel + ": " + StringResources.getString("realView.CoordFormatter.8") + label + " " + unitAbbrev;
        	}
        	else if (offset>0) {
        		if (!longForm)
        			return positiveLabel + ": " + StringResources.getString("realView.CoordFormatter.11") + label +
        													StringResources.getString("realView.CoordFormatter.13");
        		else
        			return positiveLabel + ": " + StringResources.getString("realView.CoordFormatter.11") + label+ " " + unitAbbrev;
        	}
        	else {
        		if (!longForm)
        			return StringResources.getString("realView.CoordFormatter.14") + label +
								StringResources.getString("realView.CoordFormatter.15");
    			else
    				return StringResources.getString("realView.CoordFormatter.14") + label + " " + unitAbbrev;
        	}
        }
        else {
        	// For a negative mark, offset<value means farther from zero; for a positive mark,
        	// offset>value does, and each sign has its own pair of phrases.
        	if (value<0) {
        		if (offset<value) {
        			relationship = StringResources.getString("realView.CoordFormatter.16");
        		}
        		else if (offset>value) {
        			relationship = StringResources.getString("realView.CoordFormatter.17");
        		}
        	}
        	else if (value>0) {
        		if (offset>value) {
        			relationship = StringResources.getString("realView.CoordFormatter.18");
        		}
        		else if (offset<value) {
        			relationship = StringResources.getString("realView.CoordFormatter.19");
        		}
        	}
        	else if (value==0) {
        		// A zero mark takes the same phrase as lying beyond a positive mark, and its label
        		// gets a prefix.
        		relationship = StringResources.getString("realView.CoordFormatter.18");
        		label = StringResources.getString("realView.CoordFormatter.21") + label; 
        	}
        	
        	// In short form a distance of exactly 1 takes a different suffix from other distances;
        	// the long form builds the same text either way.
        	if (distance==1) {
        		if (!longForm)
        			retval = distance+StringResources.getString("realView.CoordFormatter.22")+relationship;
        		else
            		retval = distance + " " + unitShort + " " + relationship;
        	}
        	else {
        		if (!longForm)
        			retval = distance+StringResources.getString("realView.CoordFormatter.23")+relationship;
        		else
            		retval = distance + " " + unitShort + " " + relationship;
        	}
        	
        	// The leading side label follows the sign of the offset, not of the mark, and an
        	// offset of exactly 0 gets no side label.
        	if (offset<0) {
        		if (!longForm)
        			return negativeLabel + ": " + retval + " " + label + StringResources.getString("realView.CoordFormatter.26");
        		else
        			return negativeLabel + ": " + retval + " " + label +" " + unitAbbrev;
        	}
        	else if (offset>0) {
        		if (!longForm)
        			return positiveLabel + ": " + retval + " " + label +
        												StringResources.getString("realView.CoordFormatter.29");
        		else
        			return positiveLabel + ": " + retval + " " + label + " " + unitAbbrev;
        	}
        	else {
        		if (!longForm)
        			return retval + " " + label + StringResources.getString("realView.CoordFormatter.31");
            	else
            		return retval + " " + label + " " + unitAbbrev;
        	}
        }
	}
	
	/**
	 * Three magnitudes map to fixed text and are matched for both signs; any other value prints as
	 * "@" plus valueFormat, so -4 gives "@-4.0".
	 */
	private String formatGradeLabel(float grade) {
		if (Math.abs(grade) == 6.25)
			return "NCAA";
		if (Math.abs(grade) ==7.1f)
			return "NCAA";
		if (Math.abs(grade) == 8.75)
			return "HS";
		else
			return "@" + valueFormat.format(grade);
	}
	
	public String formatCoordinate(float offset) {
		String retval = "";
		float value = 0;
		String label = "";
		AxisTick mark = null;
		
		// Same mark lookup and snapping as formatCharOffset, but on horizontal marks and
		// cellScaleX.
		mark = findNearestMark(AxisTick.HORIZONTAL, offset);
		if (mark != null) {
			value = mark.getValue();
			label = mark.getLabel();
		}
		
		// absolute distance in model units, then snapped down to the precision step
		float distance = Math.round(Math.abs((offset-value) * elements.getModel().cellScaleX) * 1000f)/1000f;
        if (this.precision == WHOLE_UNITS) {
            distance = new Float(distance).intValue();
        }
        else if (this.precision == HALVES) {
            distance = new Float(distance / 0.5f).intValue() * 0.5f;
        }
        else if (this.precision == QUARTERS) {
            distance = new Float(distance / 0.25f).intValue() * 0.25f;
        }
        else if (this.precision == EIGHTHS) {
            distance = new Float(distance / 0.125f).intValue() * 0.125f;
        }
        else {
            distance = new Float(distance / 0.1f).intValue() * 0.1f;
        }
        
        String relationship = StringResources.getString("realView.CoordFormatter.38");
        
        // Unlike formatCharOffset, a zero distance does not return early: relationship keeps its
        // default text and still starts the result. A nonzero distance is placed in front, e.g.
        // 2.5, then the unit and phrase.
        if (distance != 0) {
        	if (value<0) {
        		if (offset<value) {
        			relationship = StringResources.getString("realView.CoordFormatter.39");
        		}
        		else if (offset>value) {
        			relationship = StringResources.getString("realView.CoordFormatter.40");
        		}
        	}
        	else if (value>=0) {
        		if (offset>value) {
        			relationship = StringResources.getString("realView.CoordFormatter.41");
        		}
        		else if (offset<value) {
        			relationship = StringResources.getString("realView.CoordFormatter.42");
        		}
        	}
        	
        	if (!longForm)
        		relationship = distance + StringResources.getString("realView.CoordFormatter.43") + relationship;
        	else
            	relationship = distance + " " + unitShort + " " + relationship;
        }
        
        // A mark whose label is null is described by under or over text plus formatGradeLabel of
        // its value. With no mark at all, label is "" rather than null, so that case reaches the
        // final branch.
        if (label==null && value<0) {
        	retval = relationship + " " + underLabel + StringResources.getString("realView.CoordFormatter.45") + formatGradeLabel(value) + StringResources.getString("realView.CoordFormatter.46");
        }
        else if (label==null && value>0) {
        	retval = relationship + " " + overLabel + StringResources.getString("realView.CoordFormatter.48") + formatGradeLabel(value) + StringResources.getString("realView.CoordFormatter.49");
        }
    	else if (label==null && value==0) {
        	retval = relationship + " " + StringResources.getString("realView.CoordFormatter.51");
    	}
        else if (label.equals("0") && value > 0) {
    		if (!longForm)
    			retval = relationship + " " + overLabel + StringResources.getString("realView.CoordFormatter.54");
        	else
        		retval = relationship + " " + overLabel + " " + zeroLabel;
        }
        else if (label.equals("0") && value < 0) {
    		if (!longForm)
        		retval = relationship + " " + underLabel + StringResources.getString("realView.CoordFormatter.57");
        	else
        		retval = relationship + " " + underLabel + " " + zeroLabel;
        }
        else {
        	if (!longForm)
        		retval = relationship + " " + label + StringResources.getString("realView.CoordFormatter.59");
        	else
        		retval = relationship + " " + label + " " + unitAbbrevAlt;
        }
        
        return retval;
	}
	
	/**
	 * Unknown kinds return the empty string; UNIT_LONG_KIND returns unitAbbrev, not unitAbbrevAlt.
	 */
	public String labelFor(int which) {
		String retval = "";
		
		if (which == LABEL_NEGATIVE_KIND)
			retval = negativeLabel;
		else if (which == LABEL_POSITIVE_KIND)
			retval = positiveLabel;
		else if (which == LABEL_UNDER_KIND)
			retval = underLabel;
		else if (which == LABEL_OVER_KIND)
			retval = overLabel;
		else if (which == UNIT_SHORT_KIND)
			retval = unitShort;
		else if (which == UNIT_LONG_KIND)
			retval = unitAbbrev;
		else if (which == LABEL_ZERO_KIND) 
			retval = zeroLabel;
			
		return retval;
	}
	
	/**
	 * No range check is made; codes outside the four named levels snap to tenths in the formatters
	 * and have an empty precisionName.
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}
	
	/**
	 * Case-insensitive match against four resource names; a name matching none leaves precision
	 * unchanged.
	 */
	public void setPrecisionByName(String which) {
		if (which.equalsIgnoreCase(StringResources.getString("realView.CoordFormatter.61")))
			setPrecision(WHOLE_UNITS);
		
		if (which.equalsIgnoreCase(StringResources.getString("realView.CoordFormatter.62")))
			setPrecision(HALVES);
		
		if (which.equalsIgnoreCase(StringResources.getString("realView.CoordFormatter.63")))
			setPrecision(QUARTERS);
		
		if (which.equalsIgnoreCase(StringResources.getString("realView.CoordFormatter.64")))
			setPrecision(EIGHTHS);
	}
	
	/**
	 * Reverse of setPrecisionByName for the four named levels; any other code, TENTHS included,
	 * gives "".
	 */
	public static String precisionName(int which) {
		String name = "";
		
		if (which == WHOLE_UNITS)
			name = StringResources.getString("realView.CoordFormatter.65");
		else if (which == HALVES)
			name = StringResources.getString("realView.CoordFormatter.66");
		else if (which == QUARTERS)
			name = StringResources.getString("realView.CoordFormatter.67");
		else if (which == EIGHTHS)
			name = StringResources.getString("realView.CoordFormatter.68");
		
		return name;
	}
	
	public String getPrecisionName() {
		return precisionName(this.precision);
	}
	
	/**
	 * Replaces the side labels used by both formatters and returned by labelFor.
	 */
	public void setLabels(String negative, String positive, String under, String over) {
		this.negativeLabel = negative;
		this.positiveLabel = positive;
		this.underLabel = under;
		this.overLabel = over;
	}
	
	/**
	 * Sets the long-form switch together with its unit and zero strings, so enabling long form
	 * also supplies the text it appends.
	 */
	public void setLongLabels(boolean longForm, String unitShort, String unitAbbrev, String unitAbbrevAlt, String zero) {
		this.longForm = longForm;
		this.unitShort = unitShort;
		this.unitAbbrev = unitAbbrev;
		this.unitAbbrevAlt = unitAbbrevAlt;
		this.zeroLabel = zero;
	}
}
