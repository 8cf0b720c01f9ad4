/*
 * Shows a small dialog for editing one URL, which is kept as the network handler's
 * ChosenSoftwareURL string. When built with an Application, it loads the saved URL, or the
 * RecommendedSoftwareURL if none is saved. The Recommended button copies that recommended value
 * into the field. Save writes the field back and hides the dialog, while Close hides it without
 * writing.
 */
package py3d.realview.dialog;

import py3d.app.Application;
import py3d.app.StringResources;
import app.license.WindowUtil;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ExporterSetupDialog extends JDialog
{

	/**
	 * Set only by the Application constructor and read by loadSavedUrl and the Save and
	 * Recommended handlers, so a dialog built with the other constructors cannot load or save.
	 */
	private Application application;
	private final JPanel backgroundPanel = new JPanel();
	private final BorderLayout contentLayout = new BorderLayout();
	private final BorderLayout contentPaneLayout = new BorderLayout();
	private final JPanel footerBar = new JPanel();
	private final JPanel closePanel = new JPanel();
	private final JButton closeButton = new JButton();
	private final BorderLayout footerLayout = new BorderLayout();
	private final StretchFlowLayout fieldLayout = new StretchFlowLayout();
	private final JPanel formPanel = new JPanel();
	private final JPanel urlRow = new JPanel();
	private final JButton recommendedButton = new JButton();
	private final JPanel leftPanel = new JPanel();
	private final JButton saveButton = new JButton();
	private final JPanel labelRow = new JPanel();
	private final JLabel urlLabel = new JLabel();
	private final JTextField urlField = new JTextField();
	private final JPanel buttonsRow = new JPanel();

	public ExporterSetupDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			// Closing the window disposes the dialog, while the Close and Save buttons only hide
			// it.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			buildUi();
			WindowUtil.centerOn(frame, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ExporterSetupDialog()
	{
		this(new Frame(), "RVExporterSetup", false);
	}

	/**
	 * Chains to the frame constructor, which has already run buildUi, so the dark colour set here
	 * replaces the pink and orange backgrounds that buildUi gave.
	 */
	public ExporterSetupDialog(Application application)
	{
		this(application.getDialogs().getFrame(), StringResources.getText("realView.RVExporterSetup.1"), false);
		this.application = application;
		backgroundPanel.setBackground(application.getDialogs().getDarkColor());
		footerBar.setBackground(application.getDialogs().getDarkColor());
		loadSavedUrl();
	}

	private void buildUi() throws Exception
	{
		// No pack() follows, so the dialog keeps this 520 by 226 size whatever its contents need.
		setSize(new Dimension(520, 226));
		backgroundPanel.setLayout(contentLayout);
		getContentPane().setLayout(contentPaneLayout);
		closeButton.setMaximumSize(new Dimension(100, 23));
		closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		closeButton.setMinimumSize(new Dimension(100, 23));
		closeButton.setPreferredSize(new Dimension(100, 23));
		closeButton.setText(StringResources.getText("realView.RVExporterSetup.3"));
		closeButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				closeDialog(event);
			}
		});
		footerBar.setLayout(footerLayout);
		footerBar.setBackground(Color.orange);
		footerBar.setBorder(BorderFactory.createLoweredBevelBorder());
		closePanel.setOpaque(false);
		backgroundPanel.setBackground(Color.pink);
		getContentPane().add(backgroundPanel, BorderLayout.CENTER);
		backgroundPanel.add(footerBar, BorderLayout.SOUTH);
		closePanel.add(closeButton);
		footerBar.add(closePanel, BorderLayout.EAST);
		footerBar.add(leftPanel, BorderLayout.WEST);
		leftPanel.setOpaque(false);
		leftPanel.add(saveButton);
		saveButton.setPreferredSize(new Dimension(100, 23));
		saveButton.setFocusPainted(false);
		saveButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				saveUrl(event);
			}
		});
		// The font family name itself is read from the string resources.
		saveButton.setFont(new Font(StringResources.getText("realView.RVExporterSetup.4"), Font.PLAIN, 11));
		saveButton.setText(StringResources.getText("realView.RVExporterSetup.5"));
		formPanel.setName("page1");
		backgroundPanel.add(formPanel);
		formPanel.setBorder(new EmptyBorder(0, 20, 0, 20));
		formPanel.setLayout(fieldLayout);
		fieldLayout.setAlignment(FlowLayout.CENTER);
		labelRow.setLayout(new BoxLayout(labelRow, BoxLayout.X_AXIS));
		labelRow.add(urlLabel);
		urlLabel.setFont(new Font(StringResources.getText("realView.RVExporterSetup.7"), Font.PLAIN, 11));
		urlLabel.setText(StringResources.getText("realView.RVExporterSetup.8"));
		formPanel.add(labelRow);
		urlRow.setLayout(new BoxLayout(urlRow, BoxLayout.X_AXIS));
		urlRow.add(urlField);
		formPanel.add(urlRow);
		formPanel.add(buttonsRow);
		buttonsRow.setLayout(new BorderLayout());
		buttonsRow.add(recommendedButton, BorderLayout.EAST);
		recommendedButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		recommendedButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				useRecommendedUrl(event);
			}
		});
		recommendedButton.setFocusPainted(false);
		recommendedButton.setText(StringResources.getText("realView.RVExporterSetup.10"));
	}

	/**
	 * An empty saved value counts as unset: if ChosenSoftwareURL has length 0, the recommended URL
	 * is shown instead.
	 */
	private void loadSavedUrl()
	{
		String url = application.getNetworkHandler().getVcapString("ChosenSoftwareURL");
		if (url.length() == 0)
		{
			url = application.getNetworkHandler().getVcapString("RecommendedSoftwareURL");
		}
		urlField.setText(url);
	}

	private void closeDialog(ActionEvent event)
	{
		setVisible(false);
	}

	/**
	 * Leaves the field unchanged when no recommended URL exists, so an empty value never wipes
	 * what was typed.
	 */
	private void useRecommendedUrl(ActionEvent event)
	{
		String url = application.getNetworkHandler().getVcapString("RecommendedSoftwareURL");
		if (url.length() != 0)
		{
			urlField.setText(url);
		}
	}

	/**
	 * Writes the field text as it is, including an empty string. The next loadSavedUrl then treats
	 * that empty value as unset and shows the recommended URL.
	 */
	private void saveUrl(ActionEvent event)
	{
		application.getNetworkHandler().setVcapString("ChosenSoftwareURL", urlField.getText());
		setVisible(false);
	}
}
