package com.miriria.zhqz;

/**
 * 自行车网点，与 com.miriria.bike.BikeInfo 相同（供本包的 TrafficBikeActivityLbs 使用）
 */
public class BikeInfo extends com.miriria.bike.BikeInfo {
}
