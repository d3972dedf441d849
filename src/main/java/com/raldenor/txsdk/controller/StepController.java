/*
 * Runs the startup steps in their given order, one at a time. A step's own code moves it to state
 * 2 and sends message 1 so that doStep runs again and starts the next step.
 */
package com.raldenor.txsdk.controller;

/**
 * 按顺序执行启动步骤
 */
public class StepController {
    private final IStepHandler[] steps;

    public StepController(IStepHandler... steps) {
        this.steps = steps;
    }

    //开始第一个未开始的步骤，有步骤进行中则等待
    public void doStep() {
        // Examples: states (1, 0) return at once; (2, 0) start the second step; (2, 2) do nothing.
        // Calling doStep again while a step is in progress is harmless.
        for (IStepHandler step : steps) {
            if (step.getState() == 1) return;
            if (step.getState() == 0) {
                step.doing();
                return;
            }
        }
    }
}
