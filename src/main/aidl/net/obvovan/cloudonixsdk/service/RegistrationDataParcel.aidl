package net.obvovan.cloudonixsdk.service;

parcelable RegistrationDataParcel;
