package com.dranera.api;

public final class R {
    private R() {
    }
}
