package com.brivevo.securesurf.model;

parcelable VpnServer;
