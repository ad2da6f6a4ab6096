// Stand-in for InMobi's IMErrorCode: why an ad load failed.
package com.inmobi.monetization;

public enum IMErrorCode {
    /**
     * Only NO_FILL here; InMobi's enum has further codes.
     */
    NO_FILL
}
