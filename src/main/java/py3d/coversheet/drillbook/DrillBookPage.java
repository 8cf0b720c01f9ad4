package py3d.coversheet.drillbook;

import app.license.IniFile;
import app.curve.Drill;
import app.curve.Marker;
import app.curve.Performer;
import app.curve.PointSeries;
import app.curve.Property;
import app.format.CoordFormatter;
import app.axis.ElementList;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DrillBookPage extends JPanel {

  // Cells for each of three drill pages
  private final DrillSymbolPanel firstCell = new DrillSymbolPanel();

  private final DrillSymbolPanel secondCell = new DrillSymbolPanel();

  private final DrillSymbolPanel thirdCell = new DrillSymbolPanel();

  // Icon for the next slot
  private ImageIcon dotIcon;

  // Icon for the previous slot
  private ImageIcon squareIcon;

  // Icon for the highlighted slot
  private ImageIcon circleIcon;

  // Images drawn on cells in cell order
  private final ImageIcon[] pageIcons = new ImageIcon[3];

  // Arranges panels on the page
  private final BorderLayout mainLayout = new BorderLayout();

  // Holds the two column panels, one above the other
  private final JPanel gridPanel = new JPanel();

  private final GridLayout gridLayout = new GridLayout();

  private final JPanel secondColumnPanel = new JPanel();

  // First of the two panels in the grid
  private final JPanel firstColumnPanel = new JPanel();

  // Display drill pg. prop elements
  private final JPanel cellPanel = new JPanel();

  // Header text built from the printing terms
  private final TextLabel headerLabel = new TextLabel();

  private final StretchFlowLayout cellLayout = new StretchFlowLayout();

  private final JPanel northPanel = new JPanel();

  private final TextLabel lowerRightLabel = new TextLabel();

  private final BorderLayout centerLayout = new BorderLayout();

  private final BorderLayout columnLayout = new BorderLayout();

  private final TextLabel upperRightLabel = new TextLabel();

  private final StretchFlowLayout northLayout = new StretchFlowLayout();

  // Surrounds all three cells
  private final Border cellBorder = BorderFactory.createCompoundBorder(
          BorderFactory.createLineBorder(SystemColor.controlText, 2),
          BorderFactory.createEmptyBorder(5, 5, 5, 5));

  // Separates visuals above and below grid
  private final Border gridBorder = BorderFactory.createEmptyBorder(0, 0, 60,
          0);

  // Panel containing title at top of cell area
  private final JPanel titlePanel = new JPanel();

  private final BorderLayout titleLayout = new BorderLayout();

  // Text at bottom of paper display strip
  private final JPanel lowerRow = new JPanel();

  // Text at top of paper display strip
  private final JPanel upperRow = new JPanel();

  // Title of the drill
  private final TextLabel upperLabel = new TextLabel();

  // Viewpoint name at bottom of the strip
  private final TextLabel lowerLabel = new TextLabel();

  private final BorderLayout lowerLayout = new BorderLayout();

  private final BorderLayout upperLayout = new BorderLayout();

  // Drill the page is made for
  private Drill book;

  // Reference to global settings object elsewhere in application
  private IniFile settings;

  // Viewpoint for whom we are making the page
  private Marker viewpoint;

  // Master list of drill pages
  private PointSeries pageList;

  // Previous, highlighted and next pages from the master list
  private Property[] pageSlots = new Property[3];

  // Cells in slot order
  private final DrillSymbolPanel[] cells = new DrillSymbolPanel[3];

  /**
   * The number is an index into the ptab list for the highlighted page. Any exception is printed
   * and leaves a partly built page, for example when the index is out of range.
   */
  public DrillBookPage(Application app, Drill book, Marker viewpoint, int number) {

    // Number argument indicates the drill slot the user highlights.

    try {

      settings = app.getNetworkHandler().getPrefs();

      this.book = book;

      this.viewpoint = viewpoint;

      pageList = book.getPtab();

      dotIcon = new ImageIcon(app.getPreferences().getImagePath(
              "drillBookDot.png"));

      squareIcon = new ImageIcon(app.getPreferences().getImagePath(
              "drillBookSquare.png"));

      circleIcon = new ImageIcon(app.getPreferences().getImagePath(
              "drillBookCircle.png"));

      // The icons are stored in slot order: square for the previous page, circle for the
      // highlighted one, dot for the next. This must match the order of pageSlots and cells.
      pageIcons[0] = squareIcon;

      pageIcons[1] = circleIcon;

      pageIcons[2] = dotIcon;

      // Find the previous page that's visible
      pageSlots[0] = findPreviousPage(pageList, number);

      // Highlighted page follows it.
      pageSlots[1] = pageList.getAt(number);

      // Find the next page that's visible
      pageSlots[2] = findNextPage(pageList, number);

      cells[0] = firstCell;

      cells[1] = secondCell;

      cells[2] = thirdCell;

      // Build the components
      buildLayout();

      // Get accurate names going on the label
      updateLabels();

      // Set the header text from the printing terms.
      updateTitle();
    }

    catch (Exception e) {

      e.printStackTrace();
    }
  }

  /**
   * The method buildLayout() creates the components.
   */
  void buildLayout() throws Exception {

    setLayout(mainLayout);

    gridPanel.setLayout(gridLayout);

    gridLayout.setColumns(1);

    gridLayout.setRows(2);

    // The 60-pixel vertical gap matches the 60-pixel bottom border of the grid.
    gridLayout.setVgap(60);

    gridPanel.setBackground(Color.white);

    gridPanel.setBorder(gridBorder);

    gridPanel.setOpaque(false);

    headerLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 18));

    headerLabel.setHorizontalAlignment(SwingConstants.LEFT);

    headerLabel.setText(StringResources.getText("DrillBookPage.4"));

    cellPanel.setLayout(cellLayout);

    cellLayout.setAlignment(FlowLayout.CENTER);

    cellLayout.setHgap(0);

    northPanel.setLayout(northLayout);

    firstColumnPanel.setLayout(centerLayout);

    secondColumnPanel.setLayout(columnLayout);

    northLayout.setHgap(0);

    northLayout.setVgap(5);

    cellPanel.setBorder(cellBorder);

    cellPanel.setOpaque(false);

    firstColumnPanel.setBorder(null);

    firstColumnPanel.setOpaque(false);

    secondColumnPanel.setBorder(BorderFactory.createLineBorder(Color.black));

    secondColumnPanel.setOpaque(false);

    northPanel.setOpaque(false);

    // Only the 100-pixel height matters here. The layout stretches the width.
    northPanel.setPreferredSize(new Dimension(10, 100));

    titlePanel.setLayout(titleLayout);

    titlePanel.setOpaque(false);

    upperRow.setLayout(upperLayout);

    lowerRow.setLayout(lowerLayout);

    upperRow.setOpaque(false);

    lowerRow.setOpaque(false);

    gridPanel.add(firstColumnPanel);

    gridPanel.add(secondColumnPanel);

    cellPanel.add(titlePanel);

    cellPanel.add(firstCell);

    cellPanel.add(secondCell);

    cellPanel.add(thirdCell);

    northPanel.add(upperRow);

    northPanel.add(lowerRow);

    titlePanel.add(headerLabel, BorderLayout.CENTER);

    upperLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 22));

    upperLabel.setText(StringResources.getText("DrillBookPage.6"));

    lowerLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 22));

    lowerLabel.setText(StringResources.getText("DrillBookPage.8"));

    upperRightLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 22));

    upperRightLabel.setPreferredSize(new Dimension(200, 26));

    upperRightLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    upperRightLabel.setText(StringResources.getText("DrillBookPage.10"));

    lowerRightLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 22));

    lowerRightLabel.setPreferredSize(new Dimension(200, 26));

    lowerRightLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    lowerRightLabel.setText(StringResources.getText("DrillBookPage.12"));

    upperRow.add(upperLabel, BorderLayout.CENTER);

    upperRow.add(upperRightLabel, BorderLayout.EAST);

    lowerRow.add(lowerLabel, BorderLayout.CENTER);

    lowerRow.add(lowerRightLabel, BorderLayout.EAST);

    setBackground(Color.white);

    // The grid of columns is in the centre, the three page cells are below it, and the title and
    // viewpoint rows are above it.
    add(gridPanel, BorderLayout.CENTER);

    add(cellPanel, BorderLayout.SOUTH);

    add(northPanel, BorderLayout.NORTH);
  }

  /**
   * The method findPreviousPage() find previous visible page. The pages of our
   * master ptab list can be flagged as hidden. We have to figure out which will
   * be the first visible page given the page we are working on.
   */
  private Property findPreviousPage(PointSeries pageList, int index) {

    // Go one before the one passed.
    --index;

    // See if we are off end of list.
    if (index < 0) {

      // No visible page exists before the start, so the slot stays null and updateCell() hides
      // that cell.
      return null;
    }

    // What we have is invisible, move on.
    if (!pageList.getAt(index).visible) {

      return findPreviousPage(pageList, index);
    }

    // We have something we can use
    return pageList.getAt(index);
  }

  /**
   * The method findNextPage() find next visible page. The pages of our master
   * ptab list can be flagged as hidden. We have to figure out which will be the
   * last visible page given the page we are working on.
   */
  private Property findNextPage(PointSeries pageList, int index) {

    // Advance one position on the list. If this takes us past the end,
    // there can be no more pages.
    ++index;

    // Running past the end leaves the next slot null, and that cell is then hidden.
    if (index >= pageList.size()) {

      return null;
    }

    // What we have is invisible, move on.
    if (!pageList.getAt(index).visible) {

      return findNextPage(pageList, index);
    }

    // We have something we can use.
    return pageList.getAt(index);
  }

  /**
   * The method updateLabels() updates objects that display the current page
   * and its viewpoint.
   */
  private void updateLabels() {

    // Here we fill in the blanks for the cover sheet text.
    // First display drill alias that identifies it.
    StringBuffer buf = new StringBuffer();

    // Untitled drills get a prefix from the string resources before the title.
    if (book.isUntitled()) {

      buf.append(StringResources.getText("DrillBookPage.13"));
    }

    buf.append(book.getTitle());

    upperLabel.setText(buf.toString());

    // Viewpoint name for this exercise.
    StringBuffer viewpointText = new StringBuffer(StringResources
            .getText("DrillBookPage.14"));

    viewpointText.append(viewpoint.getName());

    lowerLabel.setText(viewpointText.toString());

    // Name of drill book page we focused in on
    StringBuffer pageLabelText = new StringBuffer(StringResources
            .getText("DrillBookPage.15"));

    Property item = pageSlots[1];

    // The label is taken from the position of the highlighted page in the list, not from its
    // number field.
    int count = pageList.indexOf(item);

    pageLabelText.append(pageList.labelForIndex(count, true));

    // Next is drill book page number.
    item = pageSlots[1];

    upperRightLabel.setText(pageLabelText.toString());

    // Then the drill book page number is given here
    StringBuffer pageNumberText = new StringBuffer(StringResources
            .getText("DrillBookPage.16"));

    pageNumberText.append(item.number);

    lowerRightLabel.setText(pageNumberText.toString());
  }

  /**
   * The method updateTitle() set new text for the title object.
   */
  private void updateTitle() {

    // These are the terms read from the printing settings.
    String leftTerm = settings.getString("Printing", "LeftTerm", "Left");

    String rightTerm = settings.getString("Printing", "RightTerm", "Right");

    String topTerm = settings.getString("Printing", "TopTerm", "Visitor");

    String botTerm = settings.getString("Printing", "BottomTerm", "Home");

    // The top-line terms are joined with '-', for example "Left-Right", and the same is done for
    // "Visitor-Home".
    String topLine = leftTerm + '-' + rightTerm;

    String botLine = topTerm + '-' + botTerm;

    // Pad the top line to a fixed width, then add on the bottom line.
    int padStringLen = 66;

    // Spaces pad the top line to 66 characters so the second term pair starts at a fixed column. A
    // line already longer than 66 is left as it is.
    while (topLine.length() < padStringLen) {

      topLine += ' ';
    }

    StringBuffer buf = new StringBuffer(StringResources
            .getText("DrillBookPage.29"));

    buf.append(topLine);

    buf.append(botLine);

    headerLabel.setText(buf.toString());
  }

  /**
   * The method applyTerms() Assign the terms applied to quadrants and algorithm
   * settings like decimal precision.
   */
  private void applyTerms(CoordFormatter coordFormatter) {

    // Uses the same printing terms and defaults as updateTitle(), so the cell coordinates and the
    // header agree.
    coordFormatter.setLabels(settings.getString("Printing", "LeftTerm", "Left"),
            settings.getString("Printing", "RightTerm", "Right"), settings
            .getString("Printing", "TopTerm", "Visitor"), settings.getString(
            "Printing", "BottomTerm", "Home"));

    coordFormatter.setPrecisionByName(settings.getString("Printing",
            "CoordResolution", "quarter"));
  }

  /**
   * The method previousPageNumber()
   * We must do this recursively because on-target page may be hidden.
   */
  private int previousPageNumber(Drill book, Property which) {

    PointSeries list = book.getPtab();

    // Step back one page. Before the first page there is no previous page.
    int idx = list.indexOf(which) - 1;

    if (idx < 0) {

      return 0;
    }

    Property item = list.getAt(idx);

    if (!item.visible) {

      // We have not found the last visible page yet, continue.
      if (idx == 0) {

        return 0;
      }

      // The search recurses from the hidden page itself, so each call moves back one more place.
      return previousPageNumber(book, item);
    }

    // We have found the first visible page previous to the current page.
    return item.number;
  }

  //
  // Internal function used to update any one of the cells. If the page slot
  // exists, it tries to find the performer item within the drill.
  // It is not guaranteed to exist for each marker, but if it does, we display
  // its coordinates, otherwise we show default text.
  //
  private void updateCell(ElementList symbolList, int which, Marker current) {

    // We cannot proceed if there is nothing to work with.
    Property item = pageSlots[which];

    // Slots with no visible neighbour are hidden rather than drawn empty.
    if (item == null) {

      cells[which].setVisible(false);

      return;
    }

    // Used to convert coordinates to characters representation.
    CoordFormatter coordFormatter = new CoordFormatter(symbolList);

    applyTerms(coordFormatter);

    // Current tempPerformer may be null, or may contain info about the entity.
    // We display correspondent items if the performer object is available.
    Performer tempPerformer = book.getItemByType(current.getNumber(),
            item.number);

    String pageNameString = " "
            + pageList.labelForIndex(pageList.indexOf(item), true);

    // The page count is the difference from the previous visible page. For example, page 24 after
    // visible page 16 shows 8; with no earlier visible page the difference is from 0.
    String pageNumberString = Integer.toString(item.number
            - previousPageNumber(book, item));

    String drillNumberString = Integer.toString(item.number);

    // The default text shown when the marker has no performer on this page. The symbol string
    // stays empty in that case.
    String coordString = StringResources.getText("DrillBookPage.46");

    String symbolString = "";

    if (tempPerformer != null) {

      // The x position is formatted as a character offset and the y position as a coordinate,
      // using the terms applied above.
      coordString = coordFormatter.formatCharOffset(tempPerformer.position.x);

      symbolString = coordFormatter
              .formatCoordinate(tempPerformer.position.y);
    }

    // Pass data to the symbol panel for this page slot.
    cells[which].setContents(pageIcons[which], pageNameString, pageNumberString,
            drillNumberString, coordString, symbolString);
  }

  // Update each cell, apply symbols to cells, and put proper names in labels.
  public void updateCells(ElementList tempPageSymbols, Marker current) {

    updateCell(tempPageSymbols, 0, current);

    updateCell(tempPageSymbols, 1, current);

    updateCell(tempPageSymbols, 2, current);
  }

  public void addHeaderPanel(HeaderPanel headerPanel) {

    // This adds to the two-row grid. Any component beyond two makes GridLayout add more columns.
    gridPanel.add(headerPanel);
  }

  // Add a displayable item to the first or second column.
  public void addColumnComponent(int which, DrillChartPanel propShape) {

    // We put the thing in one column or the other.
    if (which == 0) {

      // Any value other than 0 goes to the second column. A component added later to the same
      // column replaces the earlier one in that column's centre.
      firstColumnPanel.add(propShape, BorderLayout.CENTER);
    }

    else {

      secondColumnPanel.add(propShape, BorderLayout.CENTER);
    }
  }
}
