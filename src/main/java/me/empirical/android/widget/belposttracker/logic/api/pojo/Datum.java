/*
 * Jackson-bound holder for one tracked item in a JSON reply: a tracking number string and its list
 * of Step records. Named keys go through the annotated getters and setters. Any other key is
 * routed by the any-setter into additionalProperties and written back out by the any-getter, so
 * unknown fields survive a read-then-write round trip.
 */
package me.empirical.android.widget.belposttracker.logic.api.pojo;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NON_NULL leaves number or steps out of serialized output while they are null, which is their
 * state until a setter runs.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "number",
    "steps"
})
public class Datum {

    @JsonProperty("number")
    private String number;
    @JsonProperty("steps")
    private List<Step> steps = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * @return the number
     */
    @JsonProperty("number")
    public String getNumber() {
        return number;
    }

    /**
     * @return
     *     The steps
     */
    @JsonProperty("steps")
    public List<Step> getSteps() {
        return steps;
    }

    // Jackson calls this for each key that has no matching property; a repeated key overwrites the
    // earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String key, Object value) {
        this.additionalProperties.put(key, value);
    }

    /**
     * @param number the number to set
     */
    @JsonProperty("number")
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * 
     * @param steps
     *     The steps
     */
    @JsonProperty("steps")
    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }

}
