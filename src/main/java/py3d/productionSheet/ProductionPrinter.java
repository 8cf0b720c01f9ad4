/*
 * A small modal dialog with Print and Close buttons that prints a JTable of sheet data through
 * J2TablePrinter and the application's print controller. The Application constructor supplies the
 * table, the Drill model and the controller. printSheet wraps the table in a table printer, sets
 * headers from the model's title, resets and names the print job, adds the printer to it, loads
 * the saved "ProductionSheet" settings in portrait and shows a print preview. Settings are saved
 * only when the preview returns true. main opens a standalone instance that ends the JVM when its
 * window closes.
 */
package py3d.productionSheet;

import app.curve.Drill;
import app.license.PrintController;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.StringResources;

import com.wildcrest.j2printerworks.J2TablePrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ProductionPrinter extends JDialog 
{

    /**
     * Launch the application
     */
    public static void main(String args[])
    {
        // Builds and shows the dialog on the Swing event dispatch thread.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    // This instance has no table, model or print controller. Only the Application
                    // constructor sets them.
                    ProductionPrinter window = new ProductionPrinter();
                    window.addWindowListener(new WindowAdapter()
                    {
                        public void windowClosing(WindowEvent e)
                        {
                            System.exit(0);
                        }
                    });
                    window.setVisible(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    //Printable object
    private JTable table;
    
    //Sheet model
    private Drill model;
	
	//Printer job controller
	private PrintController printController;
    	
	private final JPanel mainPanel = new JPanel();
	
	private final AntialiasedButton printButton = new AntialiasedButton();
	private final AntialiasedButton closeButton = new AntialiasedButton();
	
	private final JPanel centerPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	
	private final BorderLayout buttonBorderLayout = new BorderLayout();
	private final BorderLayout mainBorderLayout = new BorderLayout();
	
	private final StretchFlowLayout centerLayout = new StretchFlowLayout();
	
	private final Border centerBorder =  BorderFactory.createEmptyBorder(3, 3, 3, 3);
	/**
	 * A lowered bevel with white highlights and grey shadows, with 5 pixels of padding inside it.
	 */
	private final Border buttonBorder =  BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                    Color.white, Color.white, 
                    new Color(117, 117, 117), new Color(168, 168, 168)),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));

    public ProductionPrinter()
    {
        this(new Frame());
    }

    public ProductionPrinter(Frame frame)
    {
        super(frame, true);
        // initComponents then calls setSize(300, 230), so the dialog ends up 300 by 230 at (100,
        // 100). The Application constructor later moves it by centering it on its parent.
        setBounds(100, 100, 500, 375);
        
        //Create the UI
        try 
        {
            initComponents();
        } 
        catch (Throwable t) 
        { 
            t.printStackTrace();
        }
    }
    
    public ProductionPrinter(Application app, JTable table, Drill model)
    {
    	this(app.getDialogs().getFrame());
    	this.table = table;
    	this.model = model;
    	// The application's bundle store serves as the print controller that printSheet drives.
    	printController = app.getBundleStore();
        WindowUtil.centerOnParent(app.getDialogs().getFrame(), this);
        // Print and Close are handed to WindowUtil.setDefaultButtons in that order.
        WindowUtil.setDefaultButtons(getRootPane(), printButton, closeButton);
    }
    
    private void initComponents() throws Exception
    {
        setTitle(StringResources.getText("productionSheet.ProductionPrinter0"));
        setSize(new Dimension(300, 230));
        
        printButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        printButton.setPreferredSize(new Dimension(110, 23));
        printButton.setText(StringResources.getText("productionSheet.ProductionPrinter2"));
        printButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                printSheet();
            }
        });
        
        // Close takes its font family from a string resource, while Print uses the fixed "Dialog"
        // family.
        closeButton.setFont(new Font(StringResources.getText("productionSheet.ProductionPrinter1"), Font.PLAIN, 11));
        closeButton.setPreferredSize(new Dimension(80, 23));
        closeButton.setText(StringResources.getText("productionSheet.ProductionPrinter4"));
        closeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // Close only hides the dialog, so the same instance can be shown again.
                setVisible(false);
            }
        });
        
        centerLayout.setAlignment(StretchFlowLayout.ALIGN_CENTER);
        // With zero gaps, the border supplies the only spacing around the center content.
        centerLayout.setHgap(0);
        centerLayout.setVgap(0);
        centerPanel.setLayout(centerLayout);
        centerPanel.setBorder(centerBorder);
        centerPanel.setOpaque(false);
        
        buttonPanel.setLayout(buttonBorderLayout);
        buttonPanel.setBorder(buttonBorder);
        
        // Print sits at the left edge of the bottom strip and Close at the right.
        buttonPanel.add(printButton, BorderLayout.WEST);
        buttonPanel.add(closeButton, BorderLayout.EAST);
        
        mainPanel.setLayout(mainBorderLayout);
        mainPanel.setBackground(Color.white);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel);
        
    }
    
    private void setHeaders(J2TablePrinter p)
    {
    	String leftHeader;
    	// The header prefix depends on whether the model is untitled. The title is appended in
    	// both cases.
    	if (model.isUntitled())
    	{
    		leftHeader = StringResources.getText("productionSheet.ProductionPrinter5") + model.getTitle();	
    	}
    	else
    	{
    		leftHeader = StringResources.getText("productionSheet.ProductionPrinter6") + model.getTitle();
    	}
    	p.setLeftHeader(leftHeader);
    	String rightHeader = StringResources.getText("productionSheet.ProductionPrinter7");
    	p.setRightHeader(rightHeader);
    }
        
    public void printSheet()
    {
    	// A new table printer is made on every call, so settings from an earlier print are not
    	// carried over.
    	J2TablePrinter p = new J2TablePrinter();
    	p.setTable(table);
        
        p.setHorizontalPageRule(0);
        
        setHeaders(p);

        // The steps run in this order: the job is named, this table printer is added as its
        // pageable, and then the stored "ProductionSheet" settings are loaded in portrait before
        // the preview opens.
        printController.resetWithJobName(StringResources.getText("productionSheet.ProductionPrinter8"));
        printController.addPageable(p);
        printController.loadSettings("ProductionSheet", PrintController.portraitValue, false);
        printController.setPrintDialogUsed(true);
        
		// Settings are saved under the same key they were loaded from. When the preview returns
		// false, the stored settings are left unchanged.
		if (printController.showPrintPreview(this))
		{
			printController.saveSettings("ProductionSheet");
		}
    }
    
}
