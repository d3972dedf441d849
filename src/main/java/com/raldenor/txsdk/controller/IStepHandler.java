package com.raldenor.txsdk.controller;

/**
 * 启动步骤：0 未开始，1 进行中，2 完成
 */
public interface IStepHandler {
    int getState();

    void setState(int state);

    void doing();
}
