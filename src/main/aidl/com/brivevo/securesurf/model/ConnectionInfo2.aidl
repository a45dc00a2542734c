package com.brivevo.securesurf.model;

parcelable ConnectionInfo2;
