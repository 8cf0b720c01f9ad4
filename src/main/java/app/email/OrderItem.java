package app.email;

import app.browser.URLLauncher;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A purchase order/shopping cart item, with listeners on the purchase cart GUI and spinner controls.
 * This class is subordinate to an OrderController.
 * 
 * @see OrderController
 */
public class OrderItem
{
	/**
	 * Used to format currency values to two decimal places
	 */
	private NumberFormat format = new DecimalFormat("#0.00");

	/**
	 * The OrderController object owning this Item
	 */	
	private OrderController order;
	
	/**
	 * A unique machine readable code used to identify this shopping cart item
	 */
	private String code;
	
	/**
	 * A text description of the item, suitable for human readable text
	 */
	private String description;
	
	/**
	 * The base price of this item in US$ dollars.
	 */
	private float unitPrice = 0f;
	
	/**
	 * The dependant total cost of this item, based on quantity multiplied by the base price
	 */
	private float totalCost;
	
	/**
	 * The web location to which the user should be sent for more information.
	 */
	private String website = "www.examplesoft.example";
	
	/**
	 * The group number of this item, or zero if none was given.
	 */
	private int group = 0;
	
	/**
	 * The weight of a single unit of this item
	 */
	private float weight = 0f;
	
	/**
	 * The text label showing the cost of this item in the purchase cart
	 */
	private TextLabel costLabel = null;
	
	/**
	 * The text label showing the price of this item in the purchase cart
	 */
	private TextLabel priceLabel = null;
	
	/**
	 * The toggle button representing this item in the purchase cart
	 */
	private JToggleButton toggle = null;
	
	/**
	 * The spinner whose value represents the requested quantity of this item
	 */
	private JSpinner quantitySpinner = null;
	
	/**
	 * A flag indicating whether the item is enabled or disabled
	 */
	private boolean enabled = true;
	
	/**
	 * An optional holder which is given this item and supplies its owner name.
	 */
	private ItemHolder listener;

	/**
	 * Creates a new OrderItem object.
	 * 
	 * @param order the OrderController object owning this Item
	 * @param code a unique machine readable code used to identify this shopping cart item
	 * @param description a text description of the item, suitable for human readable text
	 * @param listener an optional holder for this item, may be null
	 * 
	 * @see OrderController
	 */
	public OrderItem(OrderController order, String code, String description, ItemHolder listener)
	{
		this.order = order;

		this.code = code;
		this.description = description;
		
		this.listener = listener;
		
		// The holder is given this item only after every field is set, because it receives a
		// reference to this object.
		if (listener != null)
		{
			listener.setItem(this);
		}
	}

	/**
	 * Changes the code and description of this product, marks it in red and reloads its values.
	 * 
	 * @param code the new machine readable code used to identify this product.
	 * @param description the new text description of the product.
	 */
	public void update(String code, String description)
	{
		this.code = code;
		this.description = description;
		
		// priceLabel and toggle are used without a null check, so this must only be called after
		// bind. Red marks the item as changed.
		priceLabel.setForeground(Color.red);
		toggle.setForeground(Color.red);
		// The price, website, group and weight are looked up again under the new code.
		reload();
	}

	/**
	 * Turns this item into the update of an installed version, under the update's code.
	 */
	public void addUpgrade(String code, String description)
	{
		update(code, description);
	}
	
	/**
	 * Sets the internal interface component values for this OrderItem, corresponding to its purchase cart UI element.
	 * 
	 * @param button the toggle button which selects and deselects this item
	 * @param priceLabel the price label in the middle column corresponding to the toggle button in the left column
	 * @param costLabel the cost label in the right column corresponding to the toggle button in the left column
	 * @param quantitySpinner the spinner whose value represents the requested quantity of this item, may be null
	 * @param setupButton a button which opens this product's website
	 */
	void bind(final JToggleButton button, TextLabel priceLabel, TextLabel costLabel, JSpinner quantitySpinner, AntialiasedButton setupButton)
	{
		this.toggle = button;
		this.priceLabel = priceLabel;
		this.costLabel = costLabel;
		this.quantitySpinner = quantitySpinner;
		// The button stays disabled until refresh below runs; refresh enables it only when the
		// item is enabled and its unit price is above zero.
		button.setEnabled(false);
		
		// When we toggle this product on or off in the purchase cart, the order
		// needs to be refreshed to update the grand total cost of everything.
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				order.refreshOrder();
			}
		});

		// When we click on this product's button in the purchase cart, 
		// open a web browser link to the product's website.
		setupButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				URLLauncher launcher = new URLLauncher(order.getParent());
				launcher.open("http://" + website);
			}
		});
		
		// The spinner is optional. Without it getQuantity always returns 1.
		if (quantitySpinner != null)
		{
			quantitySpinner.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					onSpinnerChanged();
				}
			});
		}
		
		// Refreshes now so the new widgets show a price that may have been loaded before bind.
		refresh();
	}

	/**
	 * Reloads the base product information such as price, website, group, and weight
	 * from the order's catalog file, and refreshes associated UI information.
	 */
	public void reload()
	{
		// Catalog fields are positional: price, website, group, weight. A missing trailing field
		// keeps its earlier value. A malformed number throws NumberFormatException after the
		// fields before it have already been assigned.
		String[] catalog = order.getIniFile().getStringArray(
				CatalogDialog.getCatalogVersion(), code);

		if (catalog.length > 0)
		{
			unitPrice = Float.parseFloat(catalog[0]);
		}

		if (catalog.length > 1)
		{
			website = catalog[1].replace('|', '/');
		}

		if (catalog.length > 2)
		{
			group = Integer.parseInt(catalog[2]);
		}

		if (catalog.length > 3)
		{
			weight = Float.parseFloat(catalog[3]);
		}

		refresh();
	}

	/**
	 * Automatically updates the toggle button selection status
	 * whenever the quantity spinner value has changed.
	 */
	private void onSpinnerChanged()
	{
		// setSelected does not fire the toggle's ActionListener, so the order is refreshed here
		// explicitly. A quantity of zero deselects the item; any positive quantity selects it.
		toggle.setSelected(getQuantity() > 0);
		order.refreshOrder();
	}

	/**
	 * Updates the UI Purchase Cart column values to reflect the current item cost.
	 * Called whenever the item price, quantity, or selection status changes, or when
	 * the item is enabled or disabled.
	 */
	void refresh()
	{
		if (toggle != null)
		{
			// An item without a positive price can never be selected or given a quantity.
			toggle.setEnabled(enabled && unitPrice > 0);
			toggle.setText(description);
		}

		if (quantitySpinner != null)
		{
			quantitySpinner.setEnabled(enabled && unitPrice > 0);
		}

		// This is the normal state before bind: the labels are filled only once all three widgets
		// are set.
		if (priceLabel == null | costLabel == null | toggle == null)
		{
			return;
		}

		if (unitPrice == 0)
		{
			priceLabel.setText("---");
		} else
		{
			priceLabel.setText(format.format(unitPrice));
		}

		// A selected but disabled item contributes nothing. With price 12.5 and quantity 3, the
		// cost is 37.5, shown as "37.50".
		if (toggle.isSelected() && toggle.isEnabled())
		{
			totalCost = unitPrice * this.getQuantity();
		} else
		{
			totalCost = 0.0f;
		}

		// A quantity of zero leaves the cost at 0, so the label shows "---" rather than "0.00".
		if (totalCost > 0)
		{
			costLabel.setText(format.format(unitPrice * this.getQuantity()));
		} else
		{
			costLabel.setText("---");
		}
	}

	/**
	 * Enables or disables the UI elements associated with this item, and refreshes them for display.
	 * 
	 * @param enabled a flag indicating if the item is enabled or disabled
	 */
	void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		
		if (toggle != null)
		{
			toggle.setEnabled(enabled && unitPrice > 0);
		}

		refresh();
	}

	/**
	 * Selects or deselects this item's toggle button.
	 * 
	 * @param selected a flag indicating if the item is selected or deselected
	 */
	void setSelected(boolean selected)
	{
		if (toggle == null)
		{
			return;
		}

		toggle.setSelected(selected);
		refresh();
	}

	/**
	 * Determines whether this item was purchased or not.
	 */
	boolean isSelected()
	{
		// An unbound item counts as not selected.
		return toggle == null ? false : toggle.isSelected();
	}

	/**
	 * Returns the quantity of the item (if positive), or zero if the quantity is negative.
	 * By default, if no spinner is present this method returns 1 as a minimum quantity.
	 */
	int getQuantity()
	{
		if (quantitySpinner == null)
		{
			return 1;
		}
		
		// The spinner model must hold Integer values, or the cast throws. Negative values are
		// clamped to zero.
		return Math.max(0, ((Integer) quantitySpinner.getValue()).intValue());
	}

	/**
	 * Returns the weight of this item multiplied by its quantity.
	 */
	float getTotalWeight()
	{
		// Quantity is counted whether or not the item is selected.
		return getQuantity() * weight;
	}

	/**
	 * Returns the cost of the order for this item, but only if it was selected.
	 */
	float getCost()
	{
		// This is the value cached by the last refresh. It only tracks quantity or selection
		// changes after refresh runs again.
		return totalCost;
	}

	/**
	 * Returns the unit price of the item, not including any quantity considerations.
	 */
	float getPrice()
	{
		return unitPrice;
	}

	/**
	 * Returns the weight of each single item of this object.
	 */
	float getWeight()
	{
		return weight;
	}

	/**
	 * Returns group number associated with this item.
	 * 
	 * @see OrderController
	 */
	int getGroup()
	{
		return group;
	}

	/**
	 * Returns a unique ID code string representing this product.
	 */
	String getCode()
	{
		return code;
	}

	/**
	 * Returns the name supplied by this item's holder, or null if there is no holder.
	 */
	String getOwnerName()
	{
		return listener == null ? null : listener.getItem();
	}

	/**
	 * Returns a human readable descriptor of this item.
	 */
	String getDescription()
	{
		return description;
	}

	/**
	 * Describes this product as a single line of human readable text.
	 *  
	 * @param signature the footer information to be appended to the output.
	 */
	public String describe(String signature)
	{
		// Output looks like "Widget [W1] Qty:2 Price:5.00 Cost:10.00 U.S." followed by the
		// signature. DecimalFormat uses the default locale's decimal separator.
		StringBuffer sb = new StringBuffer();

		sb.append(getDescription());
		sb.append(" [");
		sb.append(getCode());
		sb.append("] ");
		sb.append("Qty:");
		sb.append(getQuantity());
		sb.append(" ");
		sb.append("Price:");
		sb.append(format.format(getPrice()));
		sb.append(" ");
		sb.append("Cost:");
		sb.append(format.format(getCost()));
		sb.append(" ");
		sb.append("U.S.");
		sb.append(signature);

		return sb.toString();
	}

	/**
	 * A variation on describe() which creates a semicolon separated record
	 * containing the data fields as key:value pairs, without the currency code.
	 *
	 * @return a single line record describing this item, as a String.
	 */
	public String toRecord(String signature)
	{
		// Output looks like "W1;desc:Widget;qty:2;price:5.00;cost:10.00". The signature is
		// appended with no separator, so it must supply its own.
		StringBuffer sb = new StringBuffer();

		sb.append(getCode());
		sb.append(";desc:");
		sb.append(getDescription());
		sb.append(";qty:");
		sb.append(getQuantity());
		sb.append(";price:");
		sb.append(format.format(getPrice()));
		sb.append(";cost:");
		sb.append(format.format(getCost()));
		sb.append(signature);

		return sb.toString();
	}
	
	/**
	 * Returns a string representation of the entire item.
	 */
	@Override
	public String toString()
	{
		return describe("");
	}
}
