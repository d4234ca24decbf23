package net.obvovan.cloudonixsdk.service;

parcelable StatisticsParcel;
