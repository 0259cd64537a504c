// Stand-in for TopOn's AdError: the code and description of a failed load.
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Answers on the main looper what a load of {@code placementId} gives: a fill, or an error when
     * the id is empty (the only case this stand-in cannot fill).
     */
    public static void answerLoad(String placementId, java.util.function.Consumer<AdError> done) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> done.accept(
                placementId == null || placementId.isEmpty() ? new AdError("4001", "Placement id is empty.") : null));
    }
}
