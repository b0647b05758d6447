package com.zennelia.chinaunicom.wxh.android.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A recipient: a phone row picked from contacts (id = its row id), or a number typed by hand
 * (id -1). Persons with id -100 are skipped when sending. Two persons are equal when id and phone
 * are.
 */
public class Person implements Parcelable {

    private int id;
    private String name;
    private String phone;

    public Person() {
    }

    protected Person(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phone = in.readString();
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Person)) return false;
        Person other = (Person) o;
        return id == other.id && TextUtils.equals(phone, other.phone);
    }

    @Override
    public int hashCode() {
        return 31 * id + (phone == null ? 0 : phone.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phone);
    }
}
