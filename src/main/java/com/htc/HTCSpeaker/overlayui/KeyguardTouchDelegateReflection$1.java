package com.htc.HTCSpeaker.overlayui;

/* synthetic */ class KeyguardTouchDelegateReflection$1 {}
