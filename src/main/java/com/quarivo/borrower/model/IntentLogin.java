package com.quarivo.borrower.model;

import java.io.Serializable;

public class IntentLogin implements Serializable {

    public int loginWay = -1;

    public static int TYPE_WAY_H5;
    public static int TYPE_WAY_NT = 1;

    public static IntentLogin buildWayH5() {
        IntentLogin intentH5 = new IntentLogin();
        intentH5.loginWay = IntentLogin.TYPE_WAY_H5;
        return intentH5;
    }

    public static IntentLogin buildWayNt() {
        IntentLogin intentNt = new IntentLogin();
        intentNt.loginWay = IntentLogin.TYPE_WAY_NT;
        return intentNt;
    }
}
