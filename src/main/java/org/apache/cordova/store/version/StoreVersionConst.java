/*
 * Option keys read from the first options object, with getName returning each constant's JSON key.
 */
package org.apache.cordova.store.version;

public enum StoreVersionConst {
    HEADER_TEXT("headerText"), CONTENT_TEXT("contentText"), SUBMIT_BTN_TEXT("submitBtnText"),
    SKIP_BTN_TEXT("skipBtnText"), IMMEDIATE_FLAG("immediateUpdate"), STORE_TYPE("storeType");

    private final String name;

    StoreVersionConst(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
