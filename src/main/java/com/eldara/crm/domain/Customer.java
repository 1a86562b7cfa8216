package com.eldara.crm.domain;

/** A customer record of the other version; the screens that declare it read no member of it. */
public class Customer {
}
