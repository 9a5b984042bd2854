package com.garrotor.advert.mediation;

import com.garrotor.advert.Category;

/**
 * The Verve options read from a DFP custom event extras bundle.
 */
public class DFPExtras extends VerveExtras {

    DFPExtras(String partnerKeyword, Category category) {
        super(partnerKeyword, category);
    }
}
