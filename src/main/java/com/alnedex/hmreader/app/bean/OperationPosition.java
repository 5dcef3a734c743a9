/*
 * Pairs a position id with the list of contents shown there; the list is null unless set.
 */
package com.alnedex.hmreader.app.bean;

import java.util.List;

/**
 * An operation position of the app (a place on a screen) and the contents shown there.
 */
public class OperationPosition {

    public int posId;

    public List<OppContent> posContent;
}
