/*
 * Copies label templates onto every page after the first with their placeholders filled for each
 * page, or removes the labels that sit where such templates would go, and offers two yes/no
 * dialogs for the caller to confirm with. A label matches a template when its first point equals
 * the template's first point: findMatch runs that test over a list of items. Both page passes
 * first call beginLayer for the page and then search its page items. Only templates with the
 * transparent field set take part. expandTemplate builds each page's text through chained
 * replaceAll calls.
 */
package py3d.bridge.routing;

import app.curve.Effect;
import app.curve.EffectList;
import app.curve.ImageItem;
import app.curve.Property;
import app.format.Point2;
import py3d.app.StringResources;
import py3d.editor.DrawingEditor;

import java.awt.Frame;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class TemplateWorker {

	/**
	 * Editor whose layers and page items are read, opened with beginLayer and changed.
	 */
	private DrawingEditor model;
	/**
	 * Parent frame for both confirmation dialogs.
	 */
	private Frame window;

	public TemplateWorker(Frame window_, DrawingEditor model_) {
		window = window_;
		model = model_;
	}

	/**
	 * Returns the first item in group that has flag 2 and whose points[0] equals matchPos, or null
	 * when there is none. The cast to ImageItem relies on flag 2 marking such items.
	 */
	private ImageItem findMatch(Point2 matchPos, EffectList group) {
		for (Effect effect : (Iterable<Effect>) group) {
			if (effect.hasFlag(2)) {
				ImageItem match = (ImageItem) effect;

				if (match.points[0].isEqualTo(matchPos)) {
					return match;
				}
			}
		}

		return null;
	}

	/**
	 * Pages after the first are scanned.
	 */
	public boolean hasMatch(ImageItem text) {
		// Reads layer-2 items of pages 1 through getLayerCount()-1 without opening them, and stops
		// at the first label at the template's position; with one layer or none the loop never
		// runs and the result is false.
		Point2 matchPos = text.points[0];

		for (int page = 1; page < model.getLayerCount(); page++) {
			EffectList layer = model.getLayerItems(page, 2);

			if (findMatch(matchPos, layer) != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * beginLayer must come first, because findMatch and addProp then work on that page's items;
	 * endLayer runs only when at least one label was added.
	 */
	private void applyTemplate(int layer, EffectList templates) {
		model.beginLayer(layer, 2);

		boolean updated = false;

		for (Effect template : (Iterable<Effect>) templates) {
			if (template.hasFlag(2)) {
				ImageItem text = (ImageItem) template;

				// Only the templates marked to go on every page are copied.
				if (!text.transparent) {
					continue;
				}

				// An existing label at the same position on the page is replaced by the new copy.
				ImageItem matchLabel = findMatch(text.points[0],
						model.getPageItems());

				if (matchLabel != null) {
					model.removeEffect((Effect) matchLabel);
				}

				// Cloning leaves the template itself unchanged, so every page expands its own copy
				// from the raw placeholders.
				ImageItem newLabel = (ImageItem) text.clone();
				String label = newLabel.getText();
				label = expandTemplate(label, layer);
				newLabel.setText(label);

				model.addProp(newLabel);

				updated = true;
			}
		}

		if (updated) {
			model.endLayer(layer);
		}
	}

	/**
	 * An empty list returns at once; otherwise pages 1 to getLayerCount()-1 are filled, so page 0
	 * never receives copies.
	 */
	public void applyAll(EffectList templates) {
		if (templates.size() == 0) {
			return;
		}

		for (int page = 1; page < model.getLayerCount(); page++) {
			applyTemplate(page, templates);
		}
	}

	/**
	 * Gathers every label on the page that sits at a transparent template's position and removes
	 * them only after the scan ends, so nothing leaves the page items while findMatch searches
	 * them; endLayer runs only if something was removed.
	 */
	private void collectMatches(int layer, EffectList templates) {
		model.beginLayer(layer, 2);

		EffectList matches = new EffectList();

		for (Effect template : (Iterable<Effect>) templates) {
			if (template.hasFlag(2)) {
				ImageItem text = (ImageItem) template;

				if (!text.transparent) {
					continue;
				}

				ImageItem matchLabel = findMatch(text.points[0],
						model.getPageItems());

				if (matchLabel != null) {
					matches.add(matchLabel);
				}
			}
		}

		if (matches.size() > 0) {
			for (Effect match : (Iterable<Effect>) matches) {
				model.removeEffect(match);
			}
			model.endLayer(layer);
		}
	}

	/**
	 * Same page range and empty-list rule as applyAll, but each page loses its template-positioned
	 * labels instead of gaining copies.
	 */
	public void applyToAll(EffectList templates) {
		if (templates.size() == 0) {
			return;
		}

		for (int page = 1; page < model.getLayerCount(); page++) {
			collectMatches(page, templates);
		}
	}

	/**
	 * Joins two message resources with a newline and uses a third as the title; only Yes gives
	 * true, so No or closing the dialog gives false.
	 */
	public boolean confirmApply() {
		int choice = JOptionPane.showConfirmDialog(window, StringResources
				.getText("tools.toolUtils.TextTemplateWorker.1")
				+ "\n"
				+ StringResources.getText("tools.toolUtils.TextTemplateWorker.2"),
				StringResources.getText("tools.toolUtils.TextTemplateWorker.3"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (choice == JOptionPane.YES_OPTION) {
			return true;
		}

		return false;
	}

	/**
	 * Same dialog shape and result rule as confirmApply, using resources 4 to 6.
	 */
	public boolean confirmReset() {
		int choice = JOptionPane
				.showConfirmDialog(
						window,
						StringResources
								.getText("tools.toolUtils.TextTemplateWorker.4")
								+ "\n"
								+ StringResources
										.getText("tools.toolUtils.TextTemplateWorker.5"),
						StringResources
								.getText("tools.toolUtils.TextTemplateWorker.6"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);

		if (choice == JOptionPane.YES_OPTION) {
			return true;
		}

		return false;
	}

	/**
	 * Replaces every occurrence, continuing the search after each inserted replacement. An empty
	 * find string never ends.
	 */
	public String replaceAll(String buffer, String find, String replace) {
		StringBuffer text = new StringBuffer(buffer);
		int index = text.indexOf(find);

		while (index != -1) {
			text.replace(index, index + find.length(), replace);
			// Searching resumes after the inserted text, so a replacement that contains find is
			// not matched again: replacing "a" with "aa" in "a" finds index 0, gives "aa", then
			// searches from 2 and stops.
			index = text.indexOf(find, index + replace.length());
		}

		return text.toString();
	}

	/**
	 * Uses the default locale's SHORT date and SHORT time styles, so the text differs between
	 * locales.
	 */
	public String currentDateTime() {
		DateFormat dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT);

		// Current date and time.
		Date today = new Date(System.currentTimeMillis());
		// Using DateFormat format method we can create a string
		// representation of a date with the defined format.
		return dateFormat.format(today);
	}

	/**
	 * <count> and <date/time> are filled on every page, so "Page <count>" on page 3 becomes "Page
	 * 3"; the other placeholders need a property whose value is the page number, and without one
	 * they stay in the text as written.
	 */
	public String expandTemplate(String text, int page) {
		text = replaceAll(text, "<count>", String.valueOf(page));

		text = replaceAll(text, "<date/time>", currentDateTime());

		Property property = model.getDrill().getPtab().findByValue(page);
		if (property == null) {
			return text;
		}

		// The order matters when a value itself contains a later placeholder: a title holding
		// "<page>" would have that replaced in the next step too.
		text = replaceAll(text, "<title>", property.getText());
		text = replaceAll(text, "<page>", property.formatIndex(true));
		text = replaceAll(text, "<measures>", property.getAlias());
		text = replaceAll(text, "<transition>", String.valueOf(property
				.getPreviousDelta()));
		text = replaceAll(text, "<note 1>", property.getValue(1));
		text = replaceAll(text, "<note 2>", property.getValue(2));
		text = replaceAll(text, "<note 3>", property.getValue(3));
		text = replaceAll(text, "<note 4>", property.getValue(4));
		text = replaceAll(text, "<note 5>", property.
		getValue(5));

		return text;
	}

};
