/*
 * Lists the positioning techniques, each with a numeric id and a label. The ids are not in
 * declaration order (GNSS has id 1 but is declared fifth), so ordinal() differs from getId().
 */
package com.cyrenex.android.common.beans;

public enum WzLocationTech {
	
	/**
	 * 指纹定位
	 */
	FINGERPRINT(2,"FINGERPRINT"),
	
	/**
	 * 惯导推位
	 */
	INERTIAL(3,"INERTIAL"),
	
	/**
	 * 服务器
	 */
	SERVER(4,"SERVER"),
	
	/**
	 * 随机数
	 */
	RANDOM(7,"RANDOM"),
	
	/**
	 * 卫星定位
	 */
	GNSS(1,"GNSS"),
	
	/**
	 * 高精差分
	 */
	CHIP_DIFF(5,"CHIP_DIFF"),
	/**
	 * SDK差分
	 */
	SDK_DIFF(6,"SDK_DIFF"),
	RTK(8,"RTK"),
	WALKINERTIAL(9,"WALKINERTIAL");
	
	
	/**
	 * 技术类型
	 */
    private  String name ;
    /**
     * id
     */ 
    private  int id ;
    
    
    private WzLocationTech(int id, String name){
        this.id = id ;
        this.name = name ;
    }
    
    /**
     * Gives the numeric id that WzOutLocation keeps as its technique value and writes into a
     * Parcel.
     */
    public final int getId(){
        return id ;
    }
	
}
