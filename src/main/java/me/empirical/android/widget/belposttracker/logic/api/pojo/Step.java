/*
 * Jackson-bound record for one tracking event inside a Datum's steps list. Paired getter and
 * setter annotations map snake_case JSON keys such as created_at, is_border and place_index onto
 * camelCase fields. Keys not declared here pass through the any-setter into additionalProperties
 * and are emitted again by the any-getter. Every field uses a boxed or Object type, so a missing
 * key leaves null rather than a primitive default, and NON_NULL then omits that field on output.
 */
package me.empirical.android.widget.belposttracker.logic.api.pojo;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL drops any field that is still null, and the order list fixes output key order
 * independently of how the fields are declared below.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "system",
    "timestamp",
    "created_at",
    "place",
    "event",
    "is_border",
    "border_link",
    "place_index"
})
public class Step {

    // Typed as Object, so Jackson stores whatever JSON shape arrives (string, number, map, list or
    // null) without a type conversion.
    @JsonProperty("border_link")
    private Object borderLink;
    @JsonProperty("created_at")
    private String createdAt;
    @JsonProperty("event")
    private String event;
    // The boxed Boolean keeps three states: true, false, and null when is_border is absent.
    @JsonProperty("is_border")
    private Boolean isBorder;
    @JsonProperty("place")
    private String place;
    // Like borderLink, place_index accepts any JSON value shape as an Object.
    @JsonProperty("place_index")
    private Object placeIndex;
    @JsonProperty("system")
    private String system;
    // Bound as a 32-bit Integer; by default Jackson rejects a JSON number outside the int range
    // rather than truncating it.
    @JsonProperty("timestamp")
    private Integer timestamp;
    // Holds unknown keys; @JsonIgnore keeps the map itself from being treated as a property named
    // additionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Returns the field itself, not a copy, so a caller's changes to the map alter what gets
    // serialized.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("border_link")
    public Object getBorderLink() {
        return borderLink;
    }

    /**
     * 
     * @return
     *     The createdAt
     */
    @JsonProperty("created_at")
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * 
     * @return
     *     The event
     */
    @JsonProperty("event")
    public String getEvent() {
        return event;
    }

    /**
     * 
     * @return
     *     The isBorder
     */
    @JsonProperty("is_border")
    public Boolean getIsBorder() {
        return isBorder;
    }

    /**
     * 
     * @return
     *     The place
     */
    @JsonProperty("place")
    public String getPlace() {
        return place;
    }

    /**
     * 
     * @return
     *     The placeIndex
     */
    @JsonProperty("place_index")
    public Object getPlaceIndex() {
        return placeIndex;
    }

    /**
     * 
     * @return
     *     The system
     */
    @JsonProperty("system")
    public String getSystem() {
        return system;
    }

    /**
     * 
     * @return
     *     The timestamp
     */
    @JsonProperty("timestamp")
    public Integer getTimestamp() {
        return timestamp;
    }

    // Jackson calls this once per unrecognised key; a later duplicate key replaces the earlier
    // value in the map.
    @JsonAnySetter
    public void setAdditionalProperty(String key, Object value) {
        this.additionalProperties.put(key, value);
    }

    @JsonProperty("border_link")
    public void setBorderLink(Object borderLink) {
        this.borderLink = borderLink;
    }

    /**
     * 
     * @param createdAt
     *     The createdAt
     */
    @JsonProperty("created_at")
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * 
     * @param event
     *     The event
     */
    @JsonProperty("event")
    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * 
     * @param isBorder
     *     The isBorder
     */
    @JsonProperty("is_border")
    public void setIsBorder(Boolean isBorder) {
        this.isBorder = isBorder;
    }

    /**
     * 
     * @param place
     *     The place
     */
    @JsonProperty("place")
    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * 
     * @param placeIndex
     *     The placeIndex
     */
    @JsonProperty("place_index")
    public void setPlaceIndex(Object placeIndex) {
        this.placeIndex = placeIndex;
    }

    /**
     * 
     * @param system
     *     The system
     */
    @JsonProperty("system")
    public void setSystem(String system) {
        this.system = system;
    }

    /**
     * 
     * @param timestamp
     *     The timestamp
     */
    @JsonProperty("timestamp")
    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

}
