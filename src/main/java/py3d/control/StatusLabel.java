/*
 * A centered text label in a 10-point Dialog font, held at 16 pixels tall, whose width may range
 * from 1 to 10000 pixels until setFixedWidth pins the minimum, maximum and preferred sizes to one
 * width.
 */
package py3d.control;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.SwingConstants;

import app.ui.widgets.TextLabel;

public class StatusLabel extends TextLabel {

	public StatusLabel() {

		try {

			setup();

		}

		catch (Exception e) {

			e.printStackTrace();

		}

	}

	private void setup() throws Exception {

		setFont(new Font("Dialog", Font.PLAIN, 10));

		setHorizontalAlignment(SwingConstants.CENTER);



		setMinimumSize(new Dimension(1,16));

		setMaximumSize(new Dimension(10000, 16));

	}

	public void setFixedWidth(int w)
	{
		setMaximumSize(new Dimension(w, 16));
		setMinimumSize(new Dimension(w, 16));
		setPreferredSize(new Dimension(w, 16));
	}

}
