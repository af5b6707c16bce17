/*
 * Describes one service node with codes, names, text prices and nested children of the same type,
 * forming a tree. parseSelf is the only way shown to fill the getter-only fields: it has Gson
 * build a list of nodes from a JSON array.
 */
package com.sellevia.agedcareathome.data.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceModel implements Serializable {

    private Integer oindex;
    private String parentCode;
    private String professionalPrice;
    private String serviceCode;
    private String serviceDesc;
    private String serviceImg;
    private String serviceName;
    private String serviceOrientation;
    private String societyPrice;
    private String volunteerPrice;
    /**
     * Empty by default, so a node that is never given children iterates safely. setChildren can
     * still store null.
     */
    private List<ServiceModel> children = new ArrayList<>();

    public List<ServiceModel> getChildren() {
        return children;
    }

    public void setChildren(List<ServiceModel> children) {
        this.children = children;
    }

    public Integer getOindex() {
        return oindex;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getProfessionalPrice() {
        return professionalPrice;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public String getServiceImg() {
        return serviceImg;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceOrientation() {
        return serviceOrientation;
    }

    public String getSocietyPrice() {
        return societyPrice;
    }

    public String getVolunteerPrice() {
        return volunteerPrice;
    }

    public static List<ServiceModel> parseSelf(String value) throws Exception {
        Gson gson = new Gson();
        // The anonymous subclass keeps the generic List<ServiceModel> type past erasure, so Gson
        // builds ServiceModel elements rather than maps.
        TypeToken<List<ServiceModel>> ref = new TypeToken<List<ServiceModel>>()
        {
        };
        List<ServiceModel> ds = gson.fromJson(value, ref.getType());
        // Gson returns null for null or empty input, and that case throws an Exception with an
        // empty message. Malformed JSON fails inside fromJson instead.
        if (ds == null) {
            throw new Exception("");
        }
        return ds;
    }

}
