/*
 * Keeps an OrderItem set via setItem in a package-visible field.
 */
package app.email;

public class ItemHolder {
	
	OrderItem item;
	
	public void setItem(OrderItem item){
		this.item = item;
	}
	
	public String getItem(){
		return null;
	}

}
