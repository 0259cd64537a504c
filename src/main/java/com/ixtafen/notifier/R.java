package com.ixtafen.notifier;

public final class R {
    private R() {
    }
}
