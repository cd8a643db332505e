package com.htc.HTCSpeaker.overlayui;

parcelable HTCSpeakerBaseEntry;
