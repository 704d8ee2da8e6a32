package com.garnevan.dpakit.Models;

// response model of RetroInterface.getAddress (never called); no member of it is read
public class AppAddressModel {
}
