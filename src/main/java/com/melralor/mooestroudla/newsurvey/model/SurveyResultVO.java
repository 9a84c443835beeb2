package com.melralor.mooestroudla.newsurvey.model;

import java.io.Serializable;

/**
 * The result the server computes for a published survey.
 */
public class SurveyResultVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String qrUrl;
    private String resultTitle;
    private String result;
    private String resultValidity;
    private String resultImage;
    private String resultDescription;
    private String certificateId;
    private String downloadUrl;
    private String role;
    private String name;

    public String getQrUrl() {
        return qrUrl;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public String getResultTitle() {
        return resultTitle;
    }

    public void setResultTitle(String resultTitle) {
        this.resultTitle = resultTitle;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultValidity() {
        return resultValidity;
    }

    public void setResultValidity(String resultValidity) {
        this.resultValidity = resultValidity;
    }

    public String getResultImage() {
        return resultImage;
    }

    public void setResultImage(String resultImage) {
        this.resultImage = resultImage;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public String getCertificateId() {
        return certificateId;
    }

    public void setCertificateId(String certificateId) {
        this.certificateId = certificateId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
