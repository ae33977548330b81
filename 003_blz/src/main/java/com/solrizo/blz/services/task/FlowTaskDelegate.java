/*
 * Flowable service-task delegate that logs the execution's "operation" variable and copies it into
 * the "output" variable of the same execution.
 */
package com.solrizo.blz.services.task;

import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.JavaDelegate;

public class FlowTaskDelegate implements JavaDelegate {

  public void execute(DelegateExecution execution) {
    String operation = (String)execution.getVariable("operation");
    play.Logger.info("op: "+operation+" op var:"+execution.getVariable("operation"));
    execution.setVariable("output", operation);
  }
}
