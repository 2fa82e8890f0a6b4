/*
 * Holds one device's record as public mutable fields. Application.getmDeviceModel fills every
 * field from the stored selected-device JSON, reading each from the key with the same name, and
 * keeps the result as one shared cached instance. Most fields stay as strings, even dates, numbers
 * and flags.
 */
package com.fw.gps.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 当前设备数据
 */
public class DeviceModel implements Serializable {

    /**
     * Read with getInt, so the JSON value must be numeric.
     */
    public int id;

    public String name;

    public String sn;

    public String type;

    /**
     * Read with getInt, unlike the string fields around it.
     */
    public int model;

    public String speedLimit;

    public String phone;

    public String carNum;

    public String userName;

    public String cellPhone;

    public String hireExpireTime;

    public String createTime;

    public String Description;

    public String TravelNumber;

    public String DriveNumber;

    public String IDNumber;

    public String HomeAddress;

    public String Total;

    public String CarBrand;

    public String CarType;

    public String CarColor;

    public String CarFrame;

    public String CarBuyDate;

    public String InsuranceDrive;

    public String InsuranceDrive1;

    public String InsuranceDrive2;

    public String InsuranceHome;

    public String InsuranceHome1;

    public String InsuranceFamily;

    public String InsuranceFamily1;

    public String InsuranceMoney;

    public String InsuranceDate1;

    public String InsuranceDate2;

    public String SIMPay;

    /**
     * Built from the SIMPayName array: each entry's "value" is the key and its "name" is the
     * value.
     */
    public Map<String, String> SIMPayName;

    public String SIMStart;

    public String SIMEnd;

    public String Transactor;

    public String Invoice;

    public String Receipt;

    public String Img1;

    public String Img2;

    public String Img3;

    public String Img4;

    public String PhoneCard;
}
