package com.htc.HTCSpeaker;

parcelable PromptRequest;
