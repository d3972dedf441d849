/*
 * Step that shows the channel's privacy agreement: doing marks it in progress and asks the proxy
 * to show it. userAgreeHandler marks it done and asks the step runner to continue.
 */
package com.raldenor.txsdk.controller;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * 隐私协议步骤
 */
public class AgreementController implements IStepHandler {
    private int _state = 0;

    @Override
    public int getState() {
        return _state;
    }

    @Override
    public void setState(int state) {
        this._state = state;
    }

    @Override
    public void doing() {
        // The state is set to 1 before the proxy is called, so a doStep triggered meanwhile, for
        // example by a resume, waits instead of showing the agreement twice.
        setState(1);
        RaldenorSDK.ins().third.thirdMethodCall("showThirdAgreement", "");
    }

    //玩家同意了协议，进入下一步
    public void userAgreeHandler() {
        // The state is set to 2 before message 1 is sent, so the next doStep skips this step and
        // starts the following one.
        setState(2);
        RaldenorSDK.ins().sendEmptyMessage2SDK(1);
    }
}
