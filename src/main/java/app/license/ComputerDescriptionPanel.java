/*
 * Builds a Swing form where the user picks a computer location (work, lab, home) and type
 * (desktop, laptop, tower), types a brand and model, and reads an italic explanatory note. The
 * panel nests wrapperPanel, then contentPanel (center content above the note), then centerPanel,
 * which stacks the description label, type buttons, location buttons and the brand/model fields.
 * Every radio button forwards its change events to onStateChanged, which rechecks whether any
 * button is selected. getDescription reads the current choices and fields into one short
 * space-separated string ending with the operating system name. The constructor must finish
 * buildUi before getDescription is called, since the radio buttons are created there.
 */
package app.license;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

/**
 * Panel where the user describes the computer's location, type, brand and model.
 */
public class ComputerDescriptionPanel extends JPanel {
    
    /** Main Layout Manager. */
    private final BorderLayout mainLayout = new BorderLayout();
    
    /** Actual note area text. */
    private JTextArea noteArea;
    
    /** Computer location. */
    private JRadioButton workRadio;
    
    /** Computer Type. */
    private JRadioButton desktopRadio;
    
    /** Computer Type. */
    private JRadioButton laptopRadio;
    
    /** Computer Type. */
    private JRadioButton towerRadio;
    
    /** Computer location. */
    private JRadioButton labRadio;
    
    /** Computer location. */
    private JRadioButton homeRadio;

    
    /** Layout wrapper which lets us control top/bottom outside of border. */
    private final JPanel wrapperPanel = new JPanel();
    
    /** Layout manager for wrapper. */
    private final StretchFlowLayout wrapperLayout = new StretchFlowLayout();
    
    /** Center panel which has the actual content. */
    private final JPanel centerPanel = new JPanel();
    
    /** Description label. */
    private final JLabel descriptionLabel = new JLabel();
    
    /** Panel which contains the computer location buttons. */
    private final JPanel locationPanel = new JPanel();
    
    /** Lays out the location buttons. */
    private final StretchFlowLayout locationLayout = new StretchFlowLayout();
    
    /** Contains computer type buttons. */
    private final JPanel typePanel = new JPanel();
    
    /** Center panel main layout. */
    private final BoxLayoutAdapter centerPanelLayout = new BoxLayoutAdapter();
    
    /** Lays out the computer type buttons. */
    private final StretchFlowLayout typeLayout = new StretchFlowLayout();
    
    /** Panel where note area and center panel are placed. */
    private final JPanel contentPanel = new JPanel();
    
    /** Places note area at South edge and remaining elements into center. */
    private final BorderLayout contentLayout = new BorderLayout();
    
    /** Border for wrapper panel. */
    private final Border wrapperBorder = BorderFactory.createEmptyBorder(0, 20, 0, 20);
    
    /** Contains model and brand information. */
    private final JPanel detailsPanel = new JPanel();
    
    /** Label for model. */
    private final JLabel modelLabel = new JLabel();
    
    /** Model editable field. */
    private final JTextField modelField = new JTextField();
    
    /** Label for brand name. */
    private final JLabel brandLabel = new JLabel();
    
    /** Brand name editable field. */
    private final JTextField brandField = new JTextField();
    
    /** Details panel layout. */
    private final StretchFlowLayout detailsLayout = new StretchFlowLayout();
    
    /** Allows at most one computer type to be selected. */
    private final ButtonGroup typeGroup = new ButtonGroup();
    
    /** Allows at most one computer location to be selected. */
    private final ButtonGroup locationGroup = new ButtonGroup();
    
    /**
     * Any exception from buildUi is caught and its stack trace printed, so construction itself
     * never fails; if building stops early, radio fields created later stay null and
     * getDescription would then throw a NullPointerException.
     */
    public ComputerDescriptionPanel() {
        try {
            buildUi();
        } catch(Exception error) {
            error.printStackTrace();
        } //End try/catch
    } //End of constructor


    /**
     * The radio buttons are created first because every later step registers listeners on them,
     * adds them to panels and puts them in button groups, all of which need non-null references.
     */
    private void buildUi() throws Exception {
        noteArea = createNoteArea("The computer description is useful should we need to modify your installations online.  It will help us differentiate between installs.");
        noteArea.setBorder(null);
        descriptionLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        descriptionLabel.setText("Computer Description: ");
        workRadio = createRadioButton("at Work.", 0);
        labRadio = createRadioButton("in Lab.", 0);
        homeRadio = createRadioButton("at Home.", 0);
        
        desktopRadio = createRadioButton("Desktop", 1);
        laptopRadio = createRadioButton("Laptop", 1);
        towerRadio = createRadioButton("Tower", 1);
        
        centerPanel.setLayout(centerPanelLayout);
        locationPanel.setLayout(locationLayout);
        locationLayout.setVgap(0);
        typePanel.setLayout(typeLayout);
        typeLayout.setVgap(0);
        contentPanel.setLayout(contentLayout);
        // A maximum width of 100 with a very large maximum height lets the box layout stretch this
        // column vertically but not widen it; the location panel below gets the same sizes so the
        // two columns match.
        typePanel.setMaximumSize(new Dimension(100, 32767));
        typePanel.setOpaque(false);
        typePanel.setPreferredSize(new Dimension(100, 69));
        modelLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        modelLabel.setText("Model:");
        modelField.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 12));
        modelField.setText("");
        brandLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        brandLabel.setText("Brand:");
        brandField.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 12));
        brandField.setText("");
        detailsPanel.setLayout(detailsLayout);
        detailsLayout.setVgap(0);
        locationPanel.setMaximumSize(new Dimension(100, 32767));
        locationPanel.setOpaque(false);
        locationPanel.setPreferredSize(new Dimension(100, 69));
        // Minimum 320x75 and preferred 369x85 give the box layout the room it needs for the label,
        // both button columns and the details panel side by side.
        centerPanel.setMinimumSize(new Dimension(320, 75));
        centerPanel.setOpaque(false);
        centerPanel.setPreferredSize(new Dimension(369, 85));
        // Each of the six radio buttons gets an identical anonymous listener that forwards to
        // onStateChanged; Swing button change events fire on any model change such as rollover or
        // press, not only on selection.
        desktopRadio.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
                onStateChanged(changeEvent);
            }
        });
        laptopRadio.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
                onStateChanged(changeEvent);
            }
        });
        workRadio.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
                onStateChanged(changeEvent);
            }
        });
        labRadio.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
                onStateChanged(changeEvent);
            }
        });
        towerRadio.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
                onStateChanged(changeEvent);
            }
        });
        homeRadio.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
                onStateChanged(changeEvent);
            }
        });
        // Making the panel, its containers and the radio buttons non-opaque lets whatever
        // background the parent paints show through the whole form.
        setOpaque(false);
        wrapperPanel.setOpaque(false);
        contentPanel.setOpaque(false);
        towerRadio.setOpaque(false);
        laptopRadio.setOpaque(false);
        desktopRadio.setOpaque(false);
        homeRadio.setOpaque(false);
        labRadio.setOpaque(false);
        workRadio.setOpaque(false);
        detailsPanel.setOpaque(false);
        locationPanel.add(workRadio);
        locationPanel.add(labRadio);
        locationPanel.add(homeRadio);
        typePanel.add(desktopRadio);
        typePanel.add(laptopRadio);
        typePanel.add(towerRadio);
        detailsPanel.add(brandLabel);
        detailsPanel.add(brandField);
        detailsPanel.add(modelLabel);
        detailsPanel.add(modelField);
        // The note sits at the SOUTH edge of contentPanel, so it always lies below the label,
        // button columns and details in the CENTER area.
        contentPanel.add(centerPanel, java.awt.BorderLayout.CENTER);
        contentPanel.add(noteArea, java.awt.BorderLayout.SOUTH);
        centerPanel.add(descriptionLabel, null);
        centerPanel.add(typePanel, null);
        centerPanel.add(locationPanel, null);
        centerPanel.add(detailsPanel, null);
        // The centered wrapper layout with a 20 pixel vertical gap adds space above and below the
        // content, while the empty border already set adds 20 pixels on the left and right.
        wrapperLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        wrapperLayout.setVgap(20);
        wrapperPanel.setBorder(wrapperBorder);
        wrapperPanel.setLayout(wrapperLayout);
        wrapperPanel.add(contentPanel);
        setLayout(mainLayout);
        add(wrapperPanel, java.awt.BorderLayout.CENTER);
        // Each ButtonGroup allows at most one selection, and both start with nothing selected, so
        // getDescription can produce zero or one location word and zero or one type word.
        typeGroup.add(desktopRadio);
        typeGroup.add(laptopRadio);
        typeGroup.add(towerRadio);
        
        locationGroup.add(workRadio);
        locationGroup.add(labRadio);
        locationGroup.add(homeRadio);
    } //End of buildUi
    
    /**
     * The note is read-only, takes no focus and wraps at word boundaries, so it behaves like a
     * multi-line label whose lines follow the width of contentPanel.
     */
    private JTextArea createNoteArea(String noteText) {
        JTextArea note = new JTextArea(noteText);
        note.setBorder(null);
        note.setFont(new java.awt.Font("Dialog", java.awt.Font.ITALIC, 11));
        note.setOpaque(false);
        note.setEditable(false);
        note.setFocusable(false);
        note.setMargin(new Insets(0, 30, 0, 0));
        note.setLineWrap(true);
        note.setWrapStyleWord(true);
        return note;
    } //End of createNoteArea

    /**
     * Radio buttons take no keyboard focus and paint no focus ring, so they are changed only by
     * mouse clicks or by code.
     */
    private JRadioButton createRadioButton(String buttonText, int dummyParam) {
        JRadioButton button = new JRadioButton(buttonText);
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        return button;
    } //End of createRadioButton

    /**
     * Returns true when at least one of the six radio buttons across both groups is selected, and
     * false when neither group has a selection.
     */
    private boolean hasSelection() {
        boolean selectionMade = false;
        if(workRadio.isSelected())
            selectionMade = true;
        if(homeRadio.isSelected())
            selectionMade = true;
        if(workRadio.isSelected())
            selectionMade = true;
        if(labRadio.isSelected())
            selectionMade = true;
        if(desktopRadio.isSelected())
            selectionMade = true;
        if(laptopRadio.isSelected())
            selectionMade = true;
        if(towerRadio.isSelected())
            selectionMade = true;
        return selectionMade;
    } //End of hasSelection

    /** Listens for every selection change to the buttons available. */
    private void onStateChanged(javax.swing.event.ChangeEvent changeEvent) {
        // Rechecks the selection state on every change event from any radio button.
        hasSelection();
    } //End of onStateChanged

    /**
     * Requests focus for the panel and then rechecks the selection state.
     */
    public void focusAndRefresh() {
        requestFocus();
        hasSelection();
    } //End of focusAndRefresh
    
    /**
     * Return String representing the computer description entered by the user.
     * @return String representing description of computer entered by user, never null.
     */
    public String getDescription() {
        // Parts are appended in a fixed order of location, brand, model, type and operating system
        // name. For example, Home selected, brand "Zeta", model "X1", Laptop selected and an
        // os.name of "Linux" give "Hm Zeta X1 Laptp Linux".
        StringBuffer description = new StringBuffer();
        if(workRadio.isSelected())
            description.append("Wrk ");
        if(homeRadio.isSelected())
            description.append("Hm ");
        if(labRadio.isSelected())
            description.append("Lab ");
        // Trimming means a field holding only spaces adds nothing, and text typed as " X1 " is
        // appended as "X1 " with exactly one trailing separator.
        String brand = brandField.getText().trim();
        String model = modelField.getText().trim();
        if(brand.length() > 0)
            description.append(brand+' ');
        if(model.length() > 0)
            description.append(model+' ');
        if(desktopRadio.isSelected())
            description.append("Dsktp ");
        if(laptopRadio.isSelected())
            description.append("Laptp ");
        if(towerRadio.isSelected())
            description.append("Towr ");
        // The operating system name is always appended last with no trailing space, so with
        // nothing selected and both fields empty the result is just that name; if the property
        // were missing, StringBuffer would append the text "null".
        description.append(System.getProperty("os.name"));
        return description.toString();
    } //End of getDescription
    
    
} //End of ComputerDescriptionPanel
