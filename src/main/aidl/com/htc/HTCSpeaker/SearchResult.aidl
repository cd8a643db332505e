package com.htc.HTCSpeaker;

parcelable SearchResult;
