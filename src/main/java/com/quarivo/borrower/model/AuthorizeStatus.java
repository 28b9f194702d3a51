package com.quarivo.borrower.model;

//认证资信类型
public enum  AuthorizeStatus {

    AUTHORIZE_BANKCARD ("201801080000001", "绑定银行卡", "201801080000001", "/attestation_icon_bankcard.png", "/attestation_icon_non_bankcard.png", "iconBankcard", "银行卡"),
    AUTHORIZE_BASEINFO ("201801080000003", "基本信息认证", "201801080000003", "/attestation_icon_information.png", "/attestation_icon_non_information.png", "iconBaseInfo","基本信息"),
    AUTHORIZE_CONTACTS ("201801080000004", "获取通讯录", "201801080000004", "/attestation_icon_addresslist.png", "/attestation_icon_non_addresslist.png", "iconPhonebook","访问通讯录"),
    AUTHORIZE_LOCATION ("201801080000005", "获取定位", "201801080000005", "/attestation_icon_position.png", "/attestation_icon_non_position.png", "iconUserLocation","获取定位"),
    AUTHORIZE_OPERATOR_RONG360 ("201801080000006", "运营商报告", "201801080000006", "/attestation_icon_operator.png", "/attestation_icon_non_operator.png", "iconOperator","运营商"),
    AUTHORIZE_OCR ("201801080000002", "实名认证", "201801080000002", "/attestation_icon_shimingrenzheng.png", "/attestation_icon_non_shimingrenzheng.png", "iconOcr","实名认证"),
    AUTHORIZE_YANG_HANG ("201801080000007", "央行认证", "201801080000007", "/attestation_icon_yanghang.png", "/attestation_icon_non_yanghang.png", "iconYangHang","央行认证")
    ;

    private String code;
    private String description;
    private String origin;
    private String iconSmall;
    private String iconSmallGray;
    private String tag;
    private String name;

    AuthorizeStatus(String code, String description, String origin, String iconSmall, String iconSmallGray, String tag, String name) {
        this.code = code;
        this.description = description;
        this.origin = origin;
        this.iconSmall = iconSmall;
        this.iconSmallGray = iconSmallGray;
        this.tag = tag;
        this.name = name;
    }

    public static AuthorizeStatus findAuthorizeItem(String origin) {
        AuthorizeStatus[] values = AuthorizeStatus.values();
        for (AuthorizeStatus auth : values) {
            if (auth.origin.equals(origin)) {
                return auth;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getOrigin() {
        return origin;
    }

    public String getIconSmall() {
        return iconSmall;
    }

    public String getIconSmallGray() {
        return iconSmallGray;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }
}
