/*
 * Keeps a schedule's fixed descriptive data, all set once in the constructor. getCountryName
 * localizes the stored country code, and getWebsite adds a scheme when the stored address lacks
 * one.
 */
package com.bratador.cubs.engine;

import java.util.Locale;

abstract class AbstractSchedule {
    private final long id;
    private final String name;
    private final String description;
    private final int sequence;
    private final AgeFormat ageFormat;
    private final String countryCode;
    private final String website;
    private final String logoUrl;
    private final String infoUrl;

    public AbstractSchedule(long id, String name, String description, int sequence,
                            AgeFormat ageFormat, String countryCode, String website, String logoUrl,
                            String infoUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.sequence = sequence;
        this.ageFormat = ageFormat;
        this.countryCode = countryCode;
        this.website = website;
        this.logoUrl = logoUrl;
        this.infoUrl = infoUrl;
    }

    public long getId() {
        return id;
    }

    public String getCountryName(final Locale locale) {
        // The Locale has an empty language and only the country code, so getDisplayCountry names
        // the country in the requested locale; for example, code IN in an English locale gives
        // India.
        return new Locale("", getCountryCode()).
                getDisplayCountry(locale);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getSequence() {
        return sequence;
    }

    public AgeFormat getAgeFormat() {
        return ageFormat;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getWebsite() {
        return (website.startsWith("http://") || website.startsWith("https://")) ? website : "http://" + website;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getInfoUrl() {
        return infoUrl;
    }
}
