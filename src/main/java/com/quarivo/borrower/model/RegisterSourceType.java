package com.quarivo.borrower.model;

/**
 * 注册来源
 */
public interface RegisterSourceType {

    String ST_H5 = "H5";        /*H5*/
    String ST_APP = "APP";        /*APP*/
}
