// Stand-in for the vendor framework's wizard step controller interface (com.uvc UI toolkit).
package com.uvc.gui.wizard;

public interface WizardController
{
  int nextStep(int step);
  
  int previousStep(int step);
  
  boolean isLastStep(int step);
  
  int getStepCount();
  
  boolean runExport();
}
