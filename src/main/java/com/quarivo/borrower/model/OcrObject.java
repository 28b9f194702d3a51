package com.quarivo.borrower.model;

public class OcrObject {
    public String name;
    public String identity;

    public  boolean isEmpty(){
        if (name!=null && name.length()!=0)
            if (identity!=null && identity.length()!=0)
                return false;
        return true;
    }

}
