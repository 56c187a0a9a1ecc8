// Stand-in for the GM store's pages: a few plain constants, chosen by their ordinal.
package com.qipa.gmsupersdk.constant;

public enum FunctionType {
    STORE, GIFT, MONTH_CARD, WELFARE
}
