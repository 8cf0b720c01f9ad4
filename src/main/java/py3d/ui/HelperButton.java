/*
 * Toggle label whose icons all come from one icon-set path prefix, joined with no separator;
 * normal and selected share one image, and hovering shows the rollover image.
 */
package py3d.ui;

@SuppressWarnings("serial")
public class HelperButton extends IconToggleLabel {
	public HelperButton() {
		super();
	}
	public HelperButton(String iconSetPath) {
		super(iconSetPath+"helperButton.png", iconSetPath+"helperButton.png", iconSetPath+"helperButton.rollover.png");
	}
	
	public void setIconSet(String iconSetPath) {
		this.setNormalIconPath(iconSetPath+"helperButton.png");
		this.setSelectedIconPath(iconSetPath+"helperButton.png");
		this.setRolloverIconPath(iconSetPath+"helperButton.rollover.png");
	}
}
