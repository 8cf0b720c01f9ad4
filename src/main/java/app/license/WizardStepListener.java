package app.license;

/**
 * Every callback is a no-op, so subclasses override only the notifications they need.
 */
public class WizardStepListener
{

   /**
    *  Notification that a step in a wizard was left.
    */
   public void onStepLeft( MailStatus panel )
   {
      return ;
   }

   /**
    *  Notification that the next step in a wizard has been entered.
    */
   public void onStepEntered( MailStatus panel )
   {
      return ;
   }

   /**
    *  Notification that a step of a wizard has changed. 
    */
   public void onStepChanged( MailStatus panel )
   {
      return ;
   }
}
