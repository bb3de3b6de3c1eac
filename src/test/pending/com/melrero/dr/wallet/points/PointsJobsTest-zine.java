// Fails: the first Zine page never reaches 6 rows (5 articles + loading row) in await; a method of PointsJobsTest (its helpers there).
    @Test
    public void articlesListedFiveAtATime() throws Exception {
        ZineActivity activity = Robolectric.buildActivity(ZineActivity.class).setup().get();
        ZineFragment page = (ZineFragment) ((ZineRootFragment) hosted(activity)).pagerAdapter.getItem(0);
        // Five articles and the loading row.
        await(() -> page.adapter.getItemCount() == 6);
        page.adapter.loadMore();
        await(() -> page.adapter.getItemCount() == 11);
    }

