package app.license;

public class WizardStepListener
{

   /**
    *  Notification that a step in a wizard was left.
    */
   public void onStepLeft( WizardPanel panel )
   {
      return ;
   }

   /**
    *  Notification that the next step in a wizard has been entered.
    */
   public void onStepEntered( WizardPanel panel )
   {
      return ;
   }

   /**
    *  Notification that a step of a wizard has changed. 
    */
   public void onStepChanged( WizardPanel panel )
   {
      return ;
   }
}
