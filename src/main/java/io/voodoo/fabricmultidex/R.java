package io.voodoo.fabricmultidex;

public final class R {

}
