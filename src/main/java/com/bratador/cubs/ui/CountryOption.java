/*
 * Option holding an id, a name and a country code, sorted alphabetically by code.
 */
package com.bratador.cubs.ui;

final class CountryOption implements Comparable {
  final long id;
  final String name;
  final String countryCode;

  final EditChildActivity owner;

  CountryOption(EditChildActivity owner, long id, String name, String countryCode) {
    this.owner = owner;
    this.id = id;
    this.name = name;
    this.countryCode = countryCode;
  }

  @Override
  public int compareTo(Object another) {
    // Any other object sorts before this one, since 1 means this option is greater.
    if (!(another instanceof CountryOption)) {
      return 1;
    }

    return countryCode.compareTo(((CountryOption) another).countryCode);
  }
}
