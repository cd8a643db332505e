package com.htc.hfm;

parcelable Speech;
