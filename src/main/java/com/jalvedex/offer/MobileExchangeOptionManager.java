/*
 * Pairs the prepaid and postpaid variants of one mobile exchange option under a shared name and
 * points value, and a flag picks which variant is active. getId and getExchangeOption both follow
 * that flag, so callers choose a variant with setPreSelected before reading either.
 */
package com.jalvedex.offer;

public class MobileExchangeOptionManager implements BaseOption {
    private String name;
    private int point = 0;
    /**
     * Starts with the prepaid variant chosen, even when only a postpaid option has been added.
     */
    private boolean isPreSelected = true;
    private MobileExchangeOption preExchangeOption;
    private MobileExchangeOption postExchangeOption;

    /**
     * Name and points are copied from this first option; options added later do not change them.
     */
    public MobileExchangeOptionManager(MobileExchangeOption option) {
        this.name = option.getName();
        this.point = option.getPoint();
        addExchangeOption(option);
    }

    public MobileExchangeOptionManager(String name, int point) {
        this.name = name;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * Returns 0 when the chosen variant was never added, for example when postpaid is selected but
     * only a prepaid option is present.
     */
    public int getId() {
        int id = 0;
        if (isPreSelected) {
            if (preExchangeOption != null) {
                id = preExchangeOption.getId();
            }
        } else {
            if (postExchangeOption != null) {
                id = postExchangeOption.getId();
            }
        }

        return id;
    }

    public boolean isPreSelected() {
        return isPreSelected;
    }

    public void setPreSelected(boolean isPre) {
        this.isPreSelected = isPre;
    }

    public MobileExchangeOption getPreExchangeOption() {
        return preExchangeOption;
    }

    /**
     * A null option is ignored, and a second option of the same kind replaces the first.
     */
    public void addExchangeOption(MobileExchangeOption exchangeOption) {
        if (exchangeOption != null) {
            if (exchangeOption.isPrePaid()) {
                preExchangeOption = exchangeOption;
            } else {
                postExchangeOption = exchangeOption;
            }
        }
    }

    public MobileExchangeOption getExchangeOption() {
        return isPreSelected ? preExchangeOption : postExchangeOption;
    }

    public MobileExchangeOption getPostExchangeOption() {
        return postExchangeOption;
    }

    @Override
    public boolean equals(Object o) {
        // Compares points only, so two managers with different names but equal points are equal.
        return o == this || (o != null)
                && (o instanceof MobileExchangeOptionManager)
                && getPoint() == ((MobileExchangeOptionManager) o).getPoint();
    }

    public String toString() {
        return String.format(
                "{name = %s, point = %s, preOption = %s, postOption = %s, isPreSelected = %s}",
                name, point, preExchangeOption, postExchangeOption,
                isPreSelected);
    }
}
